/*
 * Checks the rules behind the calculators without any screen: weight rounding, locale-aware money
 * formatting, and how premium status and a watched ad decide access and ads.
 */
package app.rebar;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The rules the calculators rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weightsSnapToHalfTenths() {
        // Each case expects the nearest multiple of 0.05: 12.12 is 0.02 above 12.10 and 0.03 below
        // 12.15, while 12.78 goes up to 12.80.
        assertEquals(12.10, WeightRounder.roundWeight(1, 12.12), 1e-9);
        assertEquals(12.35, WeightRounder.roundWeight(1, 12.37), 1e-9);
        assertEquals(12.25, WeightRounder.roundWeight(1, 12.26), 1e-9);
        assertEquals(12.80, WeightRounder.roundWeight(1, 12.78), 1e-9);
        assertEquals(46.30, WeightRounder.roundWeight(1, UnitWeights.weight25()), 1e-9);
    }

    @Test
    public void amountsRoundHalfUpInTheContextLocale() {
        // 130.625 is exact in binary, so .63 shows half up rather than half even (.62); 1.005 is
        // stored just below itself, so .01 needs the decimal value to be rounded.
        assertEquals("130.63", CurrencyFormatter.format(130.625, context));
        assertEquals("1.01", CurrencyFormatter.format(1.005, context));
        assertEquals("-2.50", CurrencyFormatter.format(-2.5, context));
        Configuration german = new Configuration(context.getResources().getConfiguration());
        german.setLocale(Locale.GERMANY);
        // The locale comes from the context's configuration and not the default locale; the German
        // one swaps the separators, giving 1.234,50.
        assertEquals("1.234,50", CurrencyFormatter.format(1234.5, context.createConfigurationContext(german)));
    }

    @Test
    public void premiumTurnsAdsOffAndAWatchedAdOpensFeaturesForADay() {
        assertFalse(AccessChecker.hasAccess(context));
        assertTrue(AccessChecker.adsEnabled(context));

        // 3,600,000 ms is one hour.
        long hour = 3600000L;
        // At 23 hours after a watched ad there is access, and at 25 hours there is none; ads stay
        // on either way. Premium alone then gives access even with the old adTime still stored.
        context.getSharedPreferences("adTime", 0).edit().putLong("adTime", System.currentTimeMillis() - 23 * hour).commit();
        assertTrue(AccessChecker.hasAccess(context));
        assertTrue(AccessChecker.adsEnabled(context));
        context.getSharedPreferences("adTime", 0).edit().putLong("adTime", System.currentTimeMillis() - 25 * hour).commit();
        assertFalse(AccessChecker.hasAccess(context));

        context.getSharedPreferences("isPremium", 0).edit().putInt("premiumStatus", 1).commit();
        assertTrue(AccessChecker.hasAccess(context));
        assertFalse(AccessChecker.adsEnabled(context));
    }
}
