/*
 * Maps the SIM's ISO country code to a country name from the countries string array, returning an
 * empty string when nothing matches.
 */
package app.rebar;

import android.content.Context;
import android.telephony.TelephonyManager;

import ankit.rebarcostcalculator.R;

public abstract class SimCountryHelper {

    // match the SIM country code with the country names in the resource string array
    public static String getSimCountryName(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryCode = "";
        // Without a telephony service the code stays empty.
        if (tm != null) {
            simCountryCode = tm.getSimCountryIso().toUpperCase();
        }
        String simCountryName = "";
        String[] allCountries = c.getResources().getStringArray(R.array.countries);
        for (String oneCountry : allCountries) {
            // Each entry must read name,code; the trimmed code is compared, e.g. Name,DE matches
            // SIM code de.
            String[] countryInfo = oneCountry.split(",");
            if (countryInfo[1].trim().equals(simCountryCode.trim())) {
                simCountryName = countryInfo[0];
                break;
            }
        }
        return simCountryName;
    }

}
