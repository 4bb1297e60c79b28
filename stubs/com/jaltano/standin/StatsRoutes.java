// Part of the platform stand-in (see PlatformStandIn): the statistics, kick and error-report endpoints.
package com.jaltano.standin;

public class StatsRoutes {

    StatsRoutes(PlatformStandIn standIn) {
    }
}
