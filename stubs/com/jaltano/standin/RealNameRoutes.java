// Part of the platform stand-in (see PlatformStandIn): the real-name and play-time endpoints.
package com.jaltano.standin;

public class RealNameRoutes {

    RealNameRoutes(PlatformStandIn standIn) {
    }
}
