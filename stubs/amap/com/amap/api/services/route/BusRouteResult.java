// Stands in for the AMap SDK: a transit route result (never produced by the stand-in search).
package com.amap.api.services.route;

/**
 * Has no path list here, unlike the AMap SDK class, which lists its transit paths.
 */
public class BusRouteResult extends RouteResult {
}
