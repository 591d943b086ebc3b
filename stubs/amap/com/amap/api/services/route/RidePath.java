// Stands in for the AMap SDK: a riding path made of steps.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RidePath {
    private final List<RideStep> steps = new ArrayList<>();

    public List<RideStep> getSteps() {
        return steps;
    }
}
