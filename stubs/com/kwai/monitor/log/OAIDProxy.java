// Stand-in for the Kuaishou Turbo monitor SDK (not served by any registry): nothing is sent, events are only logged.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
