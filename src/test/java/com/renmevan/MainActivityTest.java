/*
 * Checks under Robolectric that each of MainActivity's three buttons starts the expected screen,
 * reading each started intent in turn from the activity's shadow.
 */
package com.renmevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachActionStartsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.take_photo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 2 matches neither expected value, so a missing "camera" extra fails here
        // instead of passing by chance: the photo button must send 1 and the picture button 0.
        assertEquals(1, intent.getIntExtra("camera", 2));
        activity.findViewById(R.id.choose_picture).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("camera", 2));
        activity.findViewById(R.id.saved_charts).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartDisplayActivity.class.getName(), intent.getComponent().getClassName());
    }
}
