// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk.event;

public class PayGismEvent extends GismEvent {
    PayGismEvent() {
        super("pay");
    }

    public static class Builder {
        private final PayGismEvent event = new PayGismEvent();

        public Builder isPaySuccess(boolean success) {
            event.params.put("success", success);
            return this;
        }

        public Builder payAmount(float amount) {
            event.params.put("amount", amount);
            return this;
        }

        public Builder contentName(String name) {
            event.params.put("contentName", name);
            return this;
        }

        public Builder contentID(long id) {
            event.params.put("contentID", id);
            return this;
        }

        public PayGismEvent build() {
            return event;
        }
    }
}
