/*
 * Checks that SwipeBackActivity, once created, requests portrait orientation and an always-hidden
 * soft keyboard.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackActivityTest {
    @Test
    public void opensInPortraitWithKeyboardHidden() {
        SwipeBackActivity activity = Robolectric.buildActivity(SwipeBackActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The mask keeps only the state bits of softInputMode, so any adjust flags set alongside
        // do not affect the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }
}
