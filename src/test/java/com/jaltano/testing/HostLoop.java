package com.jaltano.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's turns of the main looper while the SDK works, shared by the tests. */
public final class HostLoop {

    private HostLoop() {
    }

    /**
     * Turns the main looper, 50 ms of its clock a round, until the condition holds: at most {@code rounds} rounds, with
     * {@code sleepMillis} of real time each for the SDK's HTTP threads. On a loaded machine slow I/O then gets more real
     * time, without moving the clock any further. Fails when the condition never holds.
     */
    public static void waitFor(BooleanSupplier condition, int rounds, long sleepMillis) throws InterruptedException {
        // The condition is checked before each round; if it already holds, the looper is not
        // turned at all.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(sleepMillis);
        }
        // Then up to 20 s more of real time: idle() runs only tasks already due, so the clock
        // stays where the rounds left it.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
