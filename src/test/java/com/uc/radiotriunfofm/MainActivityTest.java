/*
 * Checks that the launcher activity, once Robolectric has created, started and resumed it, shows
 * its splash layout and holds the logo view.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_lay).getVisibility());
        assertNotNull(activity.findViewById(R.id.logomarca));
    }
}
