/*
 * Checks QuDaoActivity's launch: it shows a logo image at start, hides it after about six seconds
 * of main-looper time, and hands a channel string to OgreJNILib. That string must be the same
 * after the activity is recreated.
 */
package com.calrania.Ogre.xtxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuDaoActivityTest {

    @Test
    public void launchShowsLogoThenHidesItAndGivesEngineTheChannel() {
        ActivityController<QuDaoActivity> controller = Robolectric.buildActivity(QuDaoActivity.class).setup();
        QuDaoActivity activity = controller.get();

        LinearLayout logo = activity.findViewById(R.id.forimage);
        assertEquals(View.VISIBLE, logo.getVisibility());
        ImageView image = (ImageView) logo.getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // The logo is still visible after 5900 ms and gone 100 ms later, so it hides after more
        // than 5900 ms and by 6000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertEquals(View.VISIBLE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, logo.getVisibility());

        assertEquals("vng|VIEUSER|sdkui|qudaochongzhi", OgreJNILib.quDao);
        // recreate runs the lifecycle again, and the channel must come out the same, neither
        // changed nor cleared.
        controller.recreate();
        assertEquals("vng|VIEUSER|sdkui|qudaochongzhi", OgreJNILib.quDao);
    }
}
