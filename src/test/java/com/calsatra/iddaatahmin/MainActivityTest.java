/*
 * Robolectric tests of MainActivity's shell: toolbar, navigation drawer, the three tabs and their
 * four frames, the no-network dialog, VIP expiry at start-up, back handling and the about screen.
 * Before each test, setUp serves two matches so the start-up fetch has data. start() builds the
 * activity through setup(). Assertions then read views, the shadow's started intents, toasts and
 * default shared preferences. Posted work and the drawer animation advance only when the test
 * idles the main looper, which is why settle and drawFrames are called before checking results of
 * clicks and drawer moves.
 */
package com.calsatra.iddaatahmin;

import static com.calsatra.iddaatahmin.TestServer.match;
import static com.calsatra.iddaatahmin.TestServer.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        // Match 1 has not started and match 2 has ended, both in branch 1. serve also clears
        // StubServer.REQUESTS.
        serve(match("1", "1", "baslamadi", "MS 1", "1.50"), match("2", "1", "tuttu", "MS 2", "2.50"));
    }

    private MainActivity start() {
        // setup() carries the activity through create, start, resume and making it visible, so its
        // views are laid out when returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int drawableOf(View view) {
        // Yields the resource id the background drawable was inflated from, so a tab's active or
        // inactive image can be compared by R.drawable id instead of by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Fails unless frame is VISIBLE and each of the other three frames is GONE, not merely
     * INVISIBLE.
     */
    private static void assertOnlyVisible(MainActivity activity, int frame) {
        for (int id : new int[]{R.id.frameMain, R.id.frameResults, R.id.frameFutbol, R.id.frameBasketbol}) {
            assertEquals(id == frame ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static void settle() {
        // Runs main-looper tasks that fall due within the next second, such as a handler posted by
        // a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws frames as the screen would, which moves the drawer's slide animation on. */
    private static void drawFrames(MainActivity activity) {
        View view = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms advance the looper clock by one second in total. Each step is
        // followed by a draw into an off-screen bitmap sized from the decor view, which setup()
        // has already measured.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.draw(canvas);
        }
    }

    private static Intent nextStarted(MainActivity activity) {
        // Takes the oldest started intent not yet read, so successive calls see successive starts.
        // It returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsToolbarDrawerTabsAndMainList() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Seven items are expected; the tests below tap nav_ended, nav_estimates, nav_rate,
        // nav_share, nav_contact, nav_vip and nav_about.
        assertEquals(7, nav.getMenu().size());
        assertNotNull(activity.findViewById(R.id.resultsLayout));
        assertNotNull(activity.findViewById(R.id.footballLayout));
        assertNotNull(activity.findViewById(R.id.basketballLayout));
        assertOnlyVisible(activity, R.id.frameMain);
        assertNotNull(activity.findViewById(R.id.frameMain).findViewById(R.id.liste));
    }

    @Test
    public void noNetworkShowsADialogWhoseTryAgainRelaunchesTheApp() {
        // A null active network makes the start-up connectivity check find no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        // Takes the first dialog shown, so no other dialog may be shown earlier in this test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_internet_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.no_internet_text), shadowOf(dialog).getMessage().toString());
        // Because the dialog is not cancelable, back or an outside tap cannot dismiss it, and the
        // positive button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling first allows for a relaunch that is posted rather than started inside the
        // click.
        settle();
        Intent relaunch = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // CLEAR_TOP is tested as one bit, so other flags may be set alongside it.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pastVipExpiryEndsVipAndRestarts() {
        // An expiry one second in the past counts as passed against the current time at start-up.
        prefs.edit().putBoolean("is_vip", true).putLong("vip_expired", System.currentTimeMillis() - 1000).commit();
        MainActivity activity = start();
        // Both keys must be removed, not just set to false or zero.
        assertFalse(prefs.contains("is_vip"));
        assertFalse(prefs.contains("vip_expired"));
        assertEquals(app.getString(R.string.vip_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A started MainActivity together with isFinishing means the activity replaced itself with
        // a fresh copy.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void futureVipExpiryKeepsVip() {
        // Sixty seconds ahead leaves enough margin that the expiry cannot pass while the test
        // runs.
        long expiry = System.currentTimeMillis() + 60000;
        prefs.edit().putBoolean("is_vip", true).putLong("vip_expired", expiry).commit();
        MainActivity activity = start();
        assertTrue(prefs.getBoolean("is_vip", false));
        // The expiry must survive unchanged, so a still-valid VIP start-up does not rewrite it.
        assertEquals(expiry, prefs.getLong("vip_expired", 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabsShowOneFrameAndMarkTheChosenTab() {
        MainActivity activity = start();
        View results = activity.findViewById(R.id.resultsLayout);
        View football = activity.findViewById(R.id.footballLayout);
        View basketball = activity.findViewById(R.id.basketballLayout);

        // Each tab click must show only its frame, give that tab its active image and leave the
        // other tabs on their plain images.
        football.performClick();
        assertOnlyVisible(activity, R.id.frameFutbol);
        assertEquals(R.drawable.img_football_active, drawableOf(football));
        assertEquals(R.drawable.img_basketball, drawableOf(basketball));
        assertEquals(R.drawable.img_cupons, drawableOf(results));

        basketball.performClick();
        assertOnlyVisible(activity, R.id.frameBasketbol);
        assertEquals(R.drawable.img_football, drawableOf(football));
        assertEquals(R.drawable.img_basketball_active, drawableOf(basketball));

        results.performClick();
        assertOnlyVisible(activity, R.id.frameResults);
        assertEquals(R.drawable.img_basketball, drawableOf(basketball));
        assertEquals(R.drawable.img_cupons_active, drawableOf(results));

        football.performClick();
        basketball.performClick();
        settle();
        // Football and basketball were already shown once, so a count of four after the second
        // round checks that repeated clicks reuse fragments instead of adding new ones. Settling
        // first lets pending fragment transactions commit.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void drawerItemsSwitchListsAndStartScreensThenClose() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Passing false opens the drawer at once, without animation, so the test starts from a
        // fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        // performIdentifierAction invokes the item as a tap would, reaching the navigation
        // listener; flag 0 asks for no extra menu behaviour.
        nav.getMenu().performIdentifierAction(R.id.nav_ended, 0);
        // Closing the drawer is animated, so frames are drawn before isDrawerOpen is checked.
        drawFrames(activity);
        assertOnlyVisible(activity, R.id.frameResults);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // This item is tapped with the drawer already closed, so it only switches the frame back.
        nav.getMenu().performIdentifierAction(R.id.nav_estimates, 0);
        assertOnlyVisible(activity, R.id.frameMain);

        // Each outward item is checked only by the intent it starts, and nextStarted consumes them
        // in order, so each read returns the intent from the item just tapped.
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Intent rate = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calsatra.iddaatahmin", rate.getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.calsatra.iddaatahmin"));

        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so its action, scheme and recipients are read
        // from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        nav.getMenu().performIdentifierAction(R.id.nav_vip, 0);
        // For a user without is_vip, nav_vip opens VIPActivity and finishes this screen, unlike
        // the VIP case tested next.
        assertEquals(VIPActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipItemOnlyToastsForAVipUser() {
        prefs.edit().putBoolean("is_vip", true).commit();
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vip, 0);
        assertEquals(app.getString(R.string.vip_exist), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started at all.
        assertEquals(null, nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        // The first back only closes the open drawer and keeps the activity; after the close is
        // drawn, a second back with the drawer shut finishes it.
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutScreenOpensFromTheDrawerAndShowsTheAboutText() {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent open = nextStarted(activity);
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is handed to buildActivity, so AboutActivity starts exactly as the
        // drawer would start it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        View content = about.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.about_text), findText(content));
    }

    /**
     * Descends through each group's first child only, stopping at the first TextView it meets.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return findText(((android.view.ViewGroup) view).getChildAt(0));
    }
}
