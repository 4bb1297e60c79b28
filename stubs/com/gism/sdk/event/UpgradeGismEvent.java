// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk.event;

public class UpgradeGismEvent extends GismEvent {
    UpgradeGismEvent() {
        super("upgrade");
    }

    public static class Builder {
        private final UpgradeGismEvent event = new UpgradeGismEvent();

        public Builder level(int level) {
            event.params.put("level", level);
            return this;
        }

        public UpgradeGismEvent build() {
            return event;
        }
    }
}
