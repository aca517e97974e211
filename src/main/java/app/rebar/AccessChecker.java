/*
 * Both checks read shared preferences again on every call and cache nothing, so a write to either
 * file counts from the next call on. hasAccess weighs premium together with the reward window,
 * while adsEnabled looks at premium alone.
 */
package app.rebar;

import android.content.Context;

/**
 * Premium is a subscription recorded as "premiumStatus" 1 in the "isPremium" preferences. A
 * rewarded ad watched less than 24 hours ago ("adTime" preferences) also opens the premium
 * features, but only premium turns the ads off.
 */
public abstract class AccessChecker {
    /**
     * One day is 86,400,000 ms.
     */
    private static final long REWARD_MILLIS = 24 * 60 * 60 * 1000L;

    public static boolean hasAccess(Context context) {
        // "adTime" defaults to 0 when no ad has been watched, which makes sinceReward the whole
        // current time, far above a day, so then only premium gives access.
        long sinceReward = System.currentTimeMillis()
                - context.getSharedPreferences("adTime", Context.MODE_PRIVATE).getLong("adTime", 0);
        // The lower bound turns away a saved time later than the clock. An ad watched 23 hours ago
        // gives access; one watched 25 hours ago does not.
        return isPremium(context) || (sinceReward >= 0 && sinceReward < REWARD_MILLIS);
    }

    public static boolean adsEnabled(Context context) {
        return !isPremium(context);
    }

    private static boolean isPremium(Context context) {
        return context.getSharedPreferences("isPremium", Context.MODE_PRIVATE).getInt("premiumStatus", 0) == 1;
    }
}
