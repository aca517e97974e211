/*
 * Helpers that drive the app's activities in Robolectric tests. Each action that may post work
 * ends with idle(), so posted callbacks, among them the billing and ads stubs' answers, have run
 * before a test asserts.
 */
package app.rebar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ankit.rebarcostcalculator.MainActivity;
import ankit.rebarcostcalculator.R;

/** Drives the app's screens in tests as a user would. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The calculator page at the given tab, as the pager shows it. */
    static View page(MainActivity main, int position) {
        ((ViewPager2) main.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
        // FragmentStateAdapter tags each fragment "f" followed by its item id, which by default is
        // the position.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment.getView();
    }

    /** Taps a bottom-navigation item; the listener's result is not what the menu returns. */
    static void tap(View page, int navigationId, int itemId) {
        ((BottomNavigationView) page.findViewById(navigationId)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Unlike the other actions this does not idle; text watchers run inside setText itself.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE, and the idle runs whatever the
     * click posts.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Picks an entry of the latest list dialog. */
    static void choose(int which) {
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    static String sharedText(MainActivity main) {
        // getNextStartedActivity removes the intent it returns. The started intent is a chooser,
        // and its EXTRA_INTENT holds the send intent that carries the text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }
}
