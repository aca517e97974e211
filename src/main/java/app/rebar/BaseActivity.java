/*
 * Every creation of a subclass passes through this onCreate, so the subclasses get the saved
 * language without any code of their own.
 */
package app.rebar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. Each one it creates shows the language saved by LocaleHelper, so
 * recreate() after the language dialog, and every later start, use that locale.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, and so before a subclass inflates its layout, which
        // means views and strings load with the saved locale.
        new LocaleHelper(this).applySavedLocale(this);
        super.onCreate(savedInstanceState);
    }
}
