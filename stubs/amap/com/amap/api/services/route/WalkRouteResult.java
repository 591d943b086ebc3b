// Stands in for the AMap SDK: a walking route result (never produced by the stand-in search).
package com.amap.api.services.route;

/**
 * Has no path list here, unlike the AMap SDK class, which lists its walking paths.
 */
public class WalkRouteResult extends RouteResult {
}
