// Stands in for the AMap SDK: the answer to a riding route query.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths = new ArrayList<>();

    public List<RidePath> getPaths() {
        return paths;
    }
}
