package com.jaltano.h5sdk.ui;

import com.jaltano.standin.PlatformStandIn;

import org.junit.BeforeClass;

/** An init answer without game_url: init succeeds, but with no URL the shell shows the same fatal dialog. */
public class InitAnswerWithoutGameUrlTest extends InitFailureTest {

    @BeforeClass
    public static void pointAtStandIn() {
        // Hides the parent's same-named setup, so its failMsg is never set.
        PlatformStandIn.get().pointSdkAt().init.content.remove("game_url");
    }
}
