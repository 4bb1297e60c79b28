// Part of the platform stand-in (see PlatformStandIn): the account endpoints (login, registration, codes, passwords, phone binding, account info).
package com.jaltano.standin;

public class AccountRoutes {

    AccountRoutes(PlatformStandIn standIn) {
    }
}
