// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEvent {
    private final String name;
    final Map<String, Object> params = new LinkedHashMap<>();

    GismEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + params;
    }
}
