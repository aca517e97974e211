/*
 * convert() opens the Convert screen with a brand name extra, types the 6 mm and 16 mm weights,
 * and presses the button just before Use. The tests then read the piece counts shown and the
 * result that Use hands back. Use returns a result only when access is granted; otherwise it shows
 * a dialog and the screen stays open.
 */
package app.rebar;

import static app.rebar.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ankit.rebarcostcalculator.Convert;
import ankit.rebarcostcalculator.R;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /** Types the weights and presses Calculate, the button before Use. */
    private static Convert convert(String kg6, String kg16) {
        Convert convert = Robolectric.buildActivity(Convert.class,
                new Intent().putExtra("brand", "Acme")).setup().get();
        type(convert.getWindow().getDecorView(), R.id.input26_6, kg6);
        type(convert.getWindow().getDecorView(), R.id.input26_16, kg16);
        // Use is hidden until a calculation has run, and the checks on either side of the click
        // confirm both states.
        View use = convert.findViewById(R.id.shareButton);
        assertEquals(View.GONE, use.getVisibility());
        ViewGroup buttons = (ViewGroup) use.getParent();
        // The calculate button is found by position, as the sibling just before Use.
        buttons.getChildAt(buttons.indexOfChild(use) - 1).performClick();
        assertEquals(View.VISIBLE, use.getVisibility());
        return convert;
    }

    @Test
    public void weightsBecomePiecesAndUseReturnsThem() {
        // Premium grants access, so Use returns counts instead of showing the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("isPremium", 0).edit().putInt("premiumStatus", 1).commit();
        Convert convert = convert("26.25", "100 kg");
        View screen = convert.getWindow().getDecorView();
        // The counts fit rounding to the nearest bar: 26.25 kg over the 2.665 kg per bar implied
        // by 26.650 for 10 pieces is 9.85, shown as 10. The text "100 kg" reads as 100, and 100
        // over 18.96 kg is 5.27, shown as 5.
        assertEquals("10 pcs", text(screen, R.id.Pcs_6));
        assertEquals("26.650", text(screen, R.id.ft_6));
        assertEquals("5 pcs", text(screen, R.id.Pcs_16));
        assertEquals("94.800", text(screen, R.id.ft_16));
        assertEquals("0 pcs", text(screen, R.id.Pcs_8));
        assertEquals("0.000", text(screen, R.id.ft_8));

        convert.findViewById(R.id.shareButton).performClick();
        assertTrue(convert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(convert).getResultCode());
        Bundle counts = shadowOf(convert).getResultIntent().getExtras();
        assertEquals("10", counts.getString("pcs6"));
        assertEquals("5", counts.getString("pcs16"));
        // A diameter with zero pieces is left out of the result.
        assertFalse(counts.containsKey("pcs8"));
        // The brand name given on entry is passed back with the counts.
        assertEquals("Acme", counts.getString("brandName"));
    }

    @Test
    public void useWithoutAccessPromotesPremium() {
        // This test stores neither premium nor a reward time, and the Use click below finds the
        // screen still open with a dialog showing.
        Convert convert = convert("26.25", "");
        convert.findViewById(R.id.shareButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(convert.isFinishing());
    }

    @Test
    public void aLoneSeparatorIsNoWeightAndADecimalCommaIsADecimalMark() {
        View screen = convert(".", "12,5").getWindow().getDecorView();
        // "." counts as no weight, and "12,5" reads as 12.5 kg, which comes out as 1 piece of 16
        // mm.
        assertEquals("0 pcs", text(screen, R.id.Pcs_6));
        assertEquals("1 pcs", text(screen, R.id.Pcs_16));
    }
}
