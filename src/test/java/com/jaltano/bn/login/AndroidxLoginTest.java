/*
 * Sets BN_ANDROID_X in the manifest meta-data before launch and opens the account login. It checks
 * that the pager holding the login tab is a BnViewPagerX with two pages, then logs in through that
 * tab and expects code 0 in the page's login callback.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.widget.BnViewPagerX;
import com.jaltano.sdk.utils.ManifestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host built on androidx (meta-data BN_ANDROID_X true): the account page's pager is the androidx one. */
@RunWith(RobolectricTestRunner.class)
public class AndroidxLoginTest extends LoginTestBase {
    @Test
    public void accountPageOpensOnTheAndroidxPagerAndLogsIn() throws Throwable {
        // Set before launch so the SDK sees it when it builds the login pages.
        ManifestUtils.getApplicationInfo().metaData.putString("BN_ANDROID_X", "true");
        launch();
        ACCOUNTS.register("pagerx01", "pager123", null);
        startLogin();
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        View pager = loginPage("username_login").getView().findViewById(id(BnR.Id.vpContentX));
        assertTrue(pager instanceof BnViewPagerX);
        View login = accountTab("login");
        assertSame(pager, login.getParent());
        // The pager holds two pages, and the login tab is one of them.
        assertEquals(2, ((BnViewPagerX) pager).getAdapter().getCount());
        fill(login, "pagerx01", "pager123");
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
    }
}
