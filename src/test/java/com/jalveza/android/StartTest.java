/*
 * Tests of which screen the app opens first, set up through stored preferences and device accounts
 * before each Host.startApp call. A fresh install lands on OnboardingActivity. With the onboarding
 * flag and a bonded watch's name, address and shape stored but no account, it lands on
 * LoginActivity. With an account of the package's type and three sync and compatibility flags
 * cleared as well, it lands on MainActivity, which must show four tabs. tourTakenAndWatchPaired
 * writes the preferences that the last two tests share.
 */
package com.jalveza.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;

import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.onboarding_experience.OnboardingActivity;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.PhoneRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher routes the user to the right screen. */
@RunWith(PhoneRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallShowsOnboarding() {
        assertTrue(Host.startApp() instanceof OnboardingActivity);
    }

    @Test
    public void pairedWatchWithoutAccountAsksForLogin() {
        tourTakenAndWatchPaired();
        assertTrue(Host.startApp() instanceof LoginActivity);
    }

    @Test
    public void returningUserSeesTheFourTabs() {
        tourTakenAndWatchPaired();
        // The account type is the app's package name; with no such account the same setup stops at
        // LoginActivity, as the test above shows.
        AccountManager.get(context).addAccountExplicitly(new Account("user@example.com", "com.jalveza.android"), "secret", null);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_DEFAULTS_FROM_CLOUD, false, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_DEFAULTS_TO_CLOUD, false, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_CHECK_COMPATIBILITY, false, context);

        Activity screen = Host.startApp();

        assertTrue(screen instanceof MainActivity);
        assertEquals(4, ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount());
    }

    private void tourTakenAndWatchPaired() {
        // The key is passed as a raw string and set to true; with it, the launcher no longer shows
        // onboarding in these tests.
        SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, context);
        SharedPreferencesHelper.setBondedDeviceName("R100", context);
        SharedPreferencesHelper.setBondedDeviceAddress("00:11:22:33:44:55", context);
        SharedPreferencesHelper.setWatchShape("round", context);
    }
}
