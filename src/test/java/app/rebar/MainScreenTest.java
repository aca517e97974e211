/*
 * Each test starts the splash or the main activity and checks what the launch records and shows.
 * The checks cover the splash's delay and ad time, tab names, the recorded country and language,
 * the language dialog, the ads privacy item, and which pages open without access or network. The
 * main looper's clock is moved by hand, so delays pass without real waiting.
 */
package app.rebar;

import static app.rebar.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.Locale;

import ankit.rebarcostcalculator.LaunchingActivity;
import ankit.rebarcostcalculator.MainActivity;
import ankit.rebarcostcalculator.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String tab(MainActivity main, int position) {
        // Reads the title of the tab at the given position.
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).getText().toString();
    }

    @Test
    public void splashShowsTheAppOpenAdThenOpensTheMainScreen() {
        LaunchingActivity splash = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        // Nothing has started after 4 seconds, and one more second brings the start, which places
        // the splash delay between 4 and 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Showing the app-open ad records a time under this key.
        assertTrue(context.getSharedPreferences("appOpenShowTime", 0).contains("appOpenShowTime"));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building MainActivity from the splash's own intent follows the real launch path.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void premiumSkipsTheSplash() {
        // With premium, the splash starts MainActivity at once and records no app-open ad time.
        context.getSharedPreferences("isPremium", 0).edit().putInt("premiumStatus", 1).commit();
        LaunchingActivity splash = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context.getSharedPreferences("appOpenShowTime", 0).contains("appOpenShowTime"));
    }

    @Test
    public void tabsTakeSavedBrandNamesAndCountryAndLanguageAreRecorded() {
        context.getSharedPreferences("brandTwo", 0).edit().putString("brandTwo", "Acme").commit();
        // The SIM country "in" is recorded below as "91", the code for which Bill shows the SGST
        // and CGST names.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        MainActivity main = startMain();
        // Tabs with no saved name keep their default titles.
        assertEquals("Brand One", tab(main, 0));
        assertEquals("Acme", tab(main, 1));
        assertEquals("Brand Three", tab(main, 2));
        assertEquals("91", context.getSharedPreferences("country", 0).getString("country", null));
        assertEquals("en", context.getSharedPreferences("language", 0).getString("language", null));
        // A stored 0 is read rather than the -1 default, so launching wrote a premium status even
        // though none was set.
        assertEquals(0, context.getSharedPreferences("isPremium", 0).getInt("premiumStatus", -1));
    }

    @Test
    public void chosenLanguageShowsAfterRecreateAndRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(controller.get()).clickMenuItem(R.id.opt_language);
        // Entry 3 of the language list is recorded as "fr". The French "0,00" on the first page
        // after confirming shows that the choice took effect.
        choose(3);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        MainActivity recreated = controller.get();
        assertEquals("0,00", text(page(recreated, 0), R.id.RateView6));

        // LocaleHelper changes Locale.getDefault(). Setting it back to US means the restarted
        // screen can show French only from the saved choice.
        Locale.setDefault(Locale.US);
        MainActivity restarted = startMain();
        assertEquals("fr", context.getSharedPreferences("language", 0).getString("language", null));
        assertEquals("0,00", text(page(restarted, 0), R.id.RateView6));
    }

    private static boolean adsPrivacyShown(MainActivity main) {
        // The options menu is built by hand so the item's visibility can be read.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.opt_ads).isVisible();
    }

    @Test
    public void adsPrivacyItemHiddenWhereConsentIsNotRequired() {
        // Robolectric's default configuration is English (US), and there the item stays hidden.
        assertFalse(adsPrivacyShown(startMain()));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void adsPrivacyItemOpensTheFormWhereConsentIsRequired() {
        MainActivity main = startMain();
        assertTrue(adsPrivacyShown(main));
        shadowOf(main).clickMenuItem(R.id.opt_ads);
        AlertDialog form = dialog();
        assertTrue(form.isShowing());
        press(form, AlertDialog.BUTTON_POSITIVE);
        // The positive button closes the form.
        assertFalse(form.isShowing());
    }

    @Test
    public void brandTwoNeedsAccessAndBrandThreeANetwork() {
        // With no active network, and neither premium nor a reward, brand two's page lacks its 6
        // mm field and brand three's page lacks its input as well.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        assertNull(page(main, 1).findViewById(R.id.f1));
        assertNull(page(main, 2).findViewById(R.id.enter_no_of_6mm_rebars));
    }
}
