// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk.event;

public class RegisterGismEvent extends GismEvent {
    RegisterGismEvent() {
        super("register");
    }

    public static class Builder {
        private final RegisterGismEvent event = new RegisterGismEvent();

        public Builder isRegisterSuccess(boolean success) {
            event.params.put("success", success);
            return this;
        }

        public Builder registerType(String type) {
            event.params.put("type", type);
            return this;
        }

        public RegisterGismEvent build() {
            return event;
        }
    }
}
