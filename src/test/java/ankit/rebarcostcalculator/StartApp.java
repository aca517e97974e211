/*
 * Drives the real launch by hand. It creates the splash activity, moves the main looper's clock
 * past the splash delay, and feeds the intent the splash started into a new MainActivity. Once
 * posted work has run, it walks the first page's view tree and prints the text a user would read.
 */
package ankit.rebarcostcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher, as a device would, with Robolectric as its host, and prints
 * what the main screen shows. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LaunchingActivity splash = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        // At five seconds the splash has finished and started the main screen, as MainScreenTest
        // shows. A shorter wait would leave no started intent to pass on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Posted work runs here, so the tabs and the first page exist before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + main.getTitle());
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        System.out.println("First calculator:");
        // "f0" is the tag FragmentStateAdapter gives the fragment at position 0.
        print(main.getSupportFragmentManager().findFragmentByTag("f0").getView());
    }

    private static void print(View view) {
        // Recurses into containers and prints only leaf labels. Input fields, hidden views and
        // empty text are skipped.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && !(view instanceof EditText)
                && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
