// Part of the platform stand-in (see PlatformStandIn): the order, cashier and update-download endpoints.
package com.jaltano.standin;

public class PayRoutes {

    PayRoutes(PlatformStandIn standIn) {
    }
}
