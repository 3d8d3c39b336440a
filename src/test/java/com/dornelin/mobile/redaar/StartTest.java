/*
 * Starts Main under Robolectric and checks that each of the ten listed buttons has a click
 * listener, that the demo overlay shows on a first start and is gone once tapped, and that a
 * second start keeps it gone.
 */
package com.dornelin.mobile.redaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheGridAndTheDemoOverlayUntilTapped() {
        Main main = Robolectric.setupActivity(Main.class);
        int[] buttons = {R.id.iconPark, R.id.iconSpeeding, R.id.iconBelt, R.id.iconPhone, R.id.iconDrink, R.id.iconVignette,
                R.id.iconTow, R.id.iconOther, R.id.iconAccident, R.id.biciFill};
        for (int id : buttons) assertTrue(main.findViewById(id).hasOnClickListeners());
        View demo = main.findViewById(R.id.startDemoOverlay);
        assertEquals(View.VISIBLE, demo.getVisibility());
        demo.performClick();
        assertEquals(View.GONE, demo.getVisibility());

        // The second activity is built in the same test, so static state such as Main.mapDemoShown
        // carries over from the first.
        Main again = Robolectric.setupActivity(Main.class);
        assertEquals(View.GONE, again.findViewById(R.id.startDemoOverlay).getVisibility());
        assertTrue(Main.mapDemoShown);
    }
}
