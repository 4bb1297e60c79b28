// Part of the platform stand-in (see PlatformStandIn): the floating menu's endpoints (red dot, role report for red packets).
package com.jaltano.standin;

public class FloatRoutes {

    FloatRoutes(PlatformStandIn standIn) {
    }
}
