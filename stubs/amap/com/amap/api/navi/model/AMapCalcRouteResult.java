// Stands in for the AMap SDK: outcome of a navigation route calculation (the app reads none of it).
package com.amap.api.navi.model;

/**
 * Empty here, unlike the AMap SDK class, which carries the calculation's error code.
 */
public class AMapCalcRouteResult {
}
