// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk.event;

public class RoleGismEvent extends GismEvent {
    RoleGismEvent() {
        super("role");
    }

    public static class Builder {
        public RoleGismEvent build() {
            return new RoleGismEvent();
        }
    }
}
