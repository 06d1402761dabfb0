/*
 * Checks, under Robolectric, how the two Zalo login activities pass the login screen's result to a
 * ZaloTaskCompleted callback. Each test builds an activity, answers the login intent it started
 * with a result intent, and then reads what the callback recorded in told. Each callback folds its
 * arguments into one string, so a whole sequence of calls can be checked with one assertEquals.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.social.ZLSocialManagement;

@RunWith(RobolectricTestRunner.class)
public class ZaloSocialTest {
    /**
     * Each callback appends one entry here, in call order; for example, onComplete(42, "C1") adds
     * "complete 42 C1". JUnit builds a new test instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> told = new ArrayList<>();
    private final AbstractFeatures.ZaloTaskCompleted task = new AbstractFeatures.ZaloTaskCompleted() {
        @Override
        public void onComplete(long uid, String oauthCode) {
            told.add("complete " + uid + " " + oauthCode);
        }

        @Override
        public void onError(int code, String message) {
            told.add("error " + code + " " + message);
        }

        @Override
        public void onCancel() {
            told.add("cancel");
        }
    };

    /**
     * Both static task fields are set again before each test because the social activity can clear
     * ZLSocialManagement.zalotaskcompleted, as the last test shows.
     */
    @Before
    public void setUp() {
        MTOApplication.wrap(RuntimeEnvironment.getApplication());
        AbstractFeatures.zalotaskcompleted = task;
        ZLSocialManagement.zalotaskcompleted = task;
    }

    /** Answers the Zalo login screen that the activity started, and tells whether it finished. */
    private static boolean answer(Activity activity, Intent data) {
        // Takes the intent the activity started for a result and checks that it is the SDK login
        // action. The answer then goes back under ZaloSDK.REQUEST_CODE with RESULT_OK in every
        // case, so the outcome depends only on the extras.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ZaloSDK.ACTION_LOGIN, started.getAction());
        shadowOf(activity).callOnActivityResult(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, data);
        return activity.isFinishing();
    }

    private static Intent success() {
        // The uid and code extras become the arguments of onComplete, which gives "complete 42
        // C1".
        return new Intent().putExtra("uid", 42L).putExtra("code", "C1");
    }

    private static Intent error(int code) {
        return new Intent().putExtra("error", code).putExtra("message", "boom");
    }

    private static Activity zalo() {
        return Robolectric.buildActivity(ZaloLoginActivity.class).setup().get();
    }

    private static Activity social() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), M6_ZaloLoginActivity.class)
                .putExtra("isLogin", false);
        return Robolectric.buildActivity(M6_ZaloLoginActivity.class, intent).setup().get();
    }

    @Test
    public void zaloSuccessIsReportedToSocialFeature() {
        assertTrue(answer(zalo(), success()));
        assertEquals(Arrays.asList("complete 42 C1"), told);
    }

    @Test
    public void zaloCancelCodesAreReportedAsCancel() {
        // All three codes are expected to end in onCancel, one cancel for each activity built.
        for (int code : new int[]{-1111, -1114, 2}) {
            assertTrue(answer(zalo(), error(code)));
        }
        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), told);
    }

    @Test
    public void otherZaloErrorIsReportedWithItsMessage() {
        assertTrue(answer(zalo(), error(5)));
        // With no message extra, code 7 is reported with the default error string from resources.
        // Code -1023 gets its own resource string, even though its intent carries "boom".
        assertTrue(answer(zalo(), new Intent().putExtra("error", 7)));
        assertTrue(answer(zalo(), error(-1023)));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("error 5 boom", "error 7 " + app.getString(R.string.mgs_zalo_errordefault),
                "error -1023 " + app.getString(R.string.mgs_zalo_error1023)), told);
    }

    @Test
    public void zaloThatCannotStartIsReported() {
        // After initializing with null, both activities finish during setup without starting the
        // login screen. The plain activity reports error -1001, and the social activity reports a
        // cancel.
        ZaloSDK.Instance.initialize(null);
        assertTrue(zalo().isFinishing());
        assertTrue(social().isFinishing());
        assertEquals(Arrays.asList("error -1001 ZaloSDK not initialized", "cancel"), told);
    }

    @Test
    public void socialZaloLoginReportsSuccessAndCancelThenForgetsTask() {
        assertTrue(answer(social(), success()));
        assertEquals(Arrays.asList("complete 42 C1"), told);

        assertTrue(answer(social(), error(-1111)));
        assertEquals(Arrays.asList("complete 42 C1", "cancel"), told);
        // After a cancel, the social activity leaves the static task null, so the test puts it
        // back before the next run.
        assertNull(ZLSocialManagement.zalotaskcompleted);

        ZLSocialManagement.zalotaskcompleted = task;
        // With the task restored, the social activity reports -1023 as a cancel, while the plain
        // activity reports it as an error.
        assertTrue(answer(social(), error(-1023)));
        assertEquals(Arrays.asList("complete 42 C1", "cancel", "cancel"), told);
    }
}
