/*
 * Robolectric tests of SubscriptionActivity against the billing stub, where prices come from
 * StoreStandIn and a purchase ends as cancelled unless letNextPurchaseGoThrough was called first.
 * Every action idles the main looper, since the stub posts each billing answer there. Results are
 * read from the isPremium and adTime preferences and from AccessChecker.
 */
package app.rebar;

import static app.rebar.Screens.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.StoreStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ankit.rebarcostcalculator.R;
import ankit.rebarcostcalculator.SubscriptionActivity;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences premium = context.getSharedPreferences("isPremium", 0);

    /**
     * Robolectric builds a fresh application and fresh preferences for each test, but StoreStandIn
     * keeps its purchases in static fields, which would otherwise carry into the next test.
     */
    @After
    public void emptyTheStore() {
        StoreStandIn.reset();
    }

    /**
     * setup() takes the activity through to resumed, and the idle then runs the posted connection
     * and product queries, so the prices are on screen when this returns.
     */
    private static SubscriptionActivity openPremium() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        return screen;
    }

    private static void click(SubscriptionActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void plansShowPricesAndOnlyAGrantedPurchaseMakesThePremium() {
        SubscriptionActivity screen = openPremium();
        assertEquals("$2.99", text(screen.getWindow().getDecorView(), R.id.title_one));
        assertEquals("$0.99", text(screen.getWindow().getDecorView(), R.id.title_two));

        // Without letNextPurchaseGoThrough the stub answers USER_CANCELED, so no premium flag may
        // be written and ads stay on.
        click(screen, R.id.month_sub);
        assertFalse(premium.contains("premiumStatus"));
        assertTrue(AccessChecker.adsEnabled(context));

        StoreStandIn.letNextPurchaseGoThrough();
        click(screen, R.id.month_sub);
        assertEquals(1, premium.getInt("premiumStatus", 0));
        assertTrue(dialog().isShowing());
        assertFalse(AccessChecker.adsEnabled(context));

        // The purchase stays in StoreStandIn, so starting MainActivity has to rebuild both keys
        // from what the store reports as owned.
        premium.edit().clear().commit();
        startMain();
        assertEquals(1, premium.getInt("premiumStatus", 0));
        assertEquals("monthly_plan", premium.getString("subsName", null));
        // Buying the plan already owned is refused with the sub_already_owned toast.
        click(openPremium(), R.id.month_sub);
        assertEquals(context.getString(R.string.sub_already_owned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchedAdGrantsADayOfBrandTwo() {
        SubscriptionActivity screen = openPremium();
        // This time and the time after the tap bound the stored adTime, which the tap sets to the
        // current time; the screen then closes and ads stay on.
        long before = System.currentTimeMillis();
        click(screen, R.id.pay_as_u_go);
        long adTime = context.getSharedPreferences("adTime", 0).getLong("adTime", 0);
        assertTrue(adTime >= before && adTime <= System.currentTimeMillis());
        assertTrue(screen.isFinishing());
        assertTrue(AccessChecker.adsEnabled(context));
        View brandTwo = page(startMain(), 1);
        assertNotNull(brandTwo.findViewById(R.id.f1));

        // A second watched ad inside the same day is refused with the sub_already_owned toast.
        click(openPremium(), R.id.pay_as_u_go);
        assertEquals(context.getString(R.string.sub_already_owned), ShadowToast.getTextOfLatestToast());
    }
}
