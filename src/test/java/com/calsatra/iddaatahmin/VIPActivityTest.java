/*
 * Robolectric tests of VIPActivity's purchase flow against the BillingProcessor stub and
 * StubServer. setUp serves an empty match list and builds the activity before each test. The stub
 * reports a billing error unless setTestPurchase was called first. Tests therefore choose between
 * an unpaid tap and a paid purchase whose token is then posted to the server for checking.
 */
package com.calsatra.iddaatahmin;

import static com.calsatra.iddaatahmin.TestServer.serve;
import static com.calsatra.iddaatahmin.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private VIPActivity activity;

    @Before
    public void setUp() throws Exception {
        serve();
        activity = Robolectric.buildActivity(VIPActivity.class).setup().get();
    }

    private void clickPlan(int plan) {
        ViewGroup plans = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Plans are numbered from 1 as children of the content view's first child, so plan 3 is
        // child 2.
        plans.getChildAt(plan - 1).performClick();
    }

    private void assertBackToMain() {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidPurchaseShowsVipFailed() {
        clickPlan(1);
        assertEquals(app.getString(R.string.vip_failed), ShadowToast.getTextOfLatestToast());
        // No request at all shows the server check is made only after a purchase succeeds.
        assertTrue(StubServer.REQUESTS.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseIsCheckedAndTheRefusalReturnsToMain() throws Exception {
        activity.bp.setTestPurchase("token-3");
        clickPlan(3);
        // The check's POST and its answer arrive in the background, so the test waits until the
        // refusal dialog is shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String post = StubServer.REQUESTS.get(0);
        assertTrue(post, post.startsWith("POST www.service.example /api/VIPKontrol "));
        // The product is the package name followed by item_sku_3, matching plan 3.
        assertTrue(post, post.contains("\"product\":\"com.calsatra.iddaatahmin" + app.getString(R.string.item_sku_3) + "\""));
        assertTrue(post, post.contains("\"token\":\"token-3\""));
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.vip_failed), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // A refused check must leave is_vip unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("is_vip"));
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertBackToMain();
    }

    @Test
    public void unreachableCheckShowsServerFailedAndReturnsToMain() throws Exception {
        // With the server stopped the check cannot connect. The finally block restarts it so later
        // tests in the same JVM still find it running.
        StubServer.stop();
        try {
            activity.bp.setTestPurchase("token-5");
            clickPlan(5);
            waitUntil(activity::isFinishing);
            assertEquals(app.getString(R.string.server_failed), ShadowToast.getTextOfLatestToast());
            assertBackToMain();
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void backReturnsToMain() {
        // Back must start MainActivity as well as finish, not merely close this screen.
        activity.onBackPressed();
        assertBackToMain();
    }
}
