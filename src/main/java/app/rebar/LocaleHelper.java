/*
 * setLocale stores the choice and applies it at once to the calling activity. applySavedLocale
 * applies it again, through BaseActivity, to each activity as it is created. It changes both the
 * default locale and the activity's resources, so later number formatting and string lookups
 * agree.
 */
package app.rebar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * Saves the language chosen in the language dialog and applies it to an activity's configuration
 * and to Locale.getDefault(). "deviceLanguage" follows the device's own language again.
 */
public class LocaleHelper {
    private static final String DEVICE_LANGUAGE = "deviceLanguage";
    private final SharedPreferences preferences;

    public LocaleHelper(Context context) {
        // The preferences file and its key share the name "appLanguage".
        preferences = context.getSharedPreferences("appLanguage", Context.MODE_PRIVATE);
    }

    public void setLocale(Activity activity, String language) {
        // apply() writes in the background, but the stored value can be read back at once, so the
        // call below already sees it.
        preferences.edit().putString("appLanguage", language).apply();
        applySavedLocale(activity);
    }

    /**
     * Without a saved choice the activity keeps the device's language.
     */
    void applySavedLocale(Activity activity) {
        String language = preferences.getString("appLanguage", null);
        if (language == null) {
            return;
        }
        Locale locale = DEVICE_LANGUAGE.equals(language)
                ? ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0)
                : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        // The change is made on a copy, so the configuration the resources hold stays as it was
        // until updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
