/*
 * Robolectric tests of how match data from StubServer reaches the lists. They cover masking for
 * non-VIP users, refresh, row and prediction taps, error toasts, the hand-off from background to
 * main thread, the results tab and the branch tabs. Each test writes its matches with TestServer
 * before MainActivity is built. It then waits with loadedList or waitUntil, which pump the main
 * looper, because the fetch runs in the background and its rows arrive through the main thread. In
 * match(), the id sets team names Ev<id> and Dep<id> and the code M<id>.
 */
package com.calsatra.iddaatahmin;

import static com.calsatra.iddaatahmin.TestServer.backgroundDone;
import static com.calsatra.iddaatahmin.TestServer.feed;
import static com.calsatra.iddaatahmin.TestServer.loadedList;
import static com.calsatra.iddaatahmin.TestServer.match;
import static com.calsatra.iddaatahmin.TestServer.refresh;
import static com.calsatra.iddaatahmin.TestServer.serve;
import static com.calsatra.iddaatahmin.TestServer.servePipe;
import static com.calsatra.iddaatahmin.TestServer.text;
import static com.calsatra.iddaatahmin.TestServer.texts;
import static com.calsatra.iddaatahmin.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The data is written before the activity is built, so its first fetch already sees these
     * matches.
     */
    private MainActivity startWith(String... matches) throws Exception {
        serve(matches);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int statusImage(View row) {
        // Compares the status icon by the drawable resource it was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.status_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainListMasksNotStartedMatchesForAUserWhoIsNotVip() throws Exception {
        MainActivity activity = startWith(match("7", "1", "baslamadi", "MS 1", "1.85"), match("8", "3", "yatti", "Alt", "2.10"));
        ListView list = loadedList(activity.findViewById(R.id.frameMain));
        assertEquals(2, list.getCount());
        View notStarted = list.getChildAt(0);
        assertEquals("Ev7 - Dep7", text(notStarted, R.id.takimlar));
        // Row 0 is baslamadi and masked: odds and prediction are replaced by VIP texts and the
        // score by the vip_become prompt, while teams and status icon still show.
        assertEquals("VIP", text(notStarted, R.id.oran));
        assertEquals("VIP ÖZEL", text(notStarted, R.id.tahmin));
        assertEquals(app.getString(R.string.vip_become), text(notStarted, R.id.skor));
        assertEquals(R.drawable.baslamadi, statusImage(notStarted));
        View finished = list.getChildAt(1);
        assertEquals("2.10", text(finished, R.id.oran));
        assertEquals("Alt", text(finished, R.id.tahmin));
        // For an ended match the score reads first_round, iy, " / ", skor, final_round; match()
        // sets iy to 1-0 and skor to 2-1, giving first_round1-0 / 2-1final_round.
        assertEquals(app.getString(R.string.first_round) + "1-0 / 2-1" + app.getString(R.string.final_round), text(finished, R.id.skor));
        assertEquals("M8", text(finished, R.id.matchcode));
    }

    @Test
    public void vipUserSeesTheRealPrediction() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_vip", true).commit();
        MainActivity activity = startWith(match("7", "1", "baslamadi", "MS 1", "1.85"));
        View row = loadedList(activity.findViewById(R.id.frameMain)).getChildAt(0);
        assertEquals("1.85", text(row, R.id.oran));
        assertEquals("MS 1", text(row, R.id.tahmin));
        // Even for a VIP user, a match that has not started shows match_not_started in the score
        // place.
        assertEquals(app.getString(R.string.match_not_started), text(row, R.id.skor));
    }

    @Test
    public void refreshReloadsAndARowTapOpensItsLink() throws Exception {
        MainActivity activity = startWith(match("7", "1", "tuttu", "MS 1", "1.85"));
        View frame = activity.findViewById(R.id.frameMain);
        loadedList(frame);
        // Cleared after the first load, so only the refresh's requests are compared.
        StubServer.REQUESTS.clear();
        ListView list = refresh(frame);
        // The main list's refresh asks for the full list once, from the primary host, with no
        // branch filter.
        assertEquals(Arrays.asList("GET www.match-api.example /api/Maclar"), StubServer.REQUESTS);
        assertEquals(1, list.getCount());
        // A row tap opens that row's playkodu link, which match() builds from the id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.match-api.example/mac/7", open.getDataString());
    }

    @Test
    public void failedReadOrBadJsonShowsMacyk() throws Exception {
        serve();
        // serve() starts the server with an empty list, and the data path is then repointed at a
        // file that does not exist, so the app's fetch fails.
        System.setProperty("stub.matches", "/nonexistent/matches.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.macyk), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Renaming the oran key leaves the object without a field the app reads, and that must
        // also end in the macyk toast.
        startWith(match("7", "1", "tuttu", "MS 1", "1.85").replace("\"oran\"", "\"rate\""));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.macyk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsReachTheListOnlyWhenTheMainThreadTakesThem() throws Exception {
        // With a named pipe, the server's read blocks until feed writes to it, so the fetch stays
        // open until the test chooses.
        Path pipe = servePipe();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.frameMain).findViewById(R.id.liste);
        feed(pipe, match("7", "1", "tuttu", "MS 1", "1.85"));
        backgroundDone();
        // backgroundDone did not idle the main looper, so equal counts show no rows were pushed
        // into the adapter from the background thread. Only loadedList, which idles the looper,
        // lets the single row appear.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        assertEquals(1, loadedList(activity.findViewById(R.id.frameMain)).getCount());
    }

    @Test
    public void aFailedLoadEndingAfterTheScreenHasGoneShowsNothing() throws Exception {
        Path pipe = servePipe();
        // The activity is destroyed before the pipe is fed, so the failed result arrives after the
        // screen is gone, and no toast may follow.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        feed(pipe, match("7", "1", "tuttu", "MS 1", "1.85").replace("\"oran\"", "\"rate\""));
        backgroundDone();
        // This idle delivers anything the background work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void resultsTabListsEndedMatchesOnTheTrendColour() throws Exception {
        MainActivity activity = startWith(match("1", "1", "tuttu", "MS 1", "1.50"), match("2", "1", "baslamadi", "MS 2", "2.50"),
                match("3", "3", "yatti", "Alt", "1.90"));
        activity.findViewById(R.id.resultsLayout).performClick();
        ListView list = loadedList(activity.findViewById(R.id.frameResults));
        // Of three served matches, only the ended ones (tuttu, yatti) are listed, in served order;
        // the baslamadi match is left out.
        assertEquals(Arrays.asList("Ev1 - Dep1", "Ev3 - Dep3"), texts(list, R.id.takimlar));
        assertEquals(R.drawable.tuttu, statusImage(list.getChildAt(0)));
        assertEquals(R.drawable.yatti, statusImage(list.getChildAt(1)));
        int trend = app.getColor(R.color.colorTrend);
        // Only row 0's left strip is checked against colorTrend.
        assertEquals(trend, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.left).getBackground()).getColor());
    }

    @Test
    public void branchTabsListTheirBranchAndRefreshFromTheMirror() throws Exception {
        MainActivity activity = startWith(match("1", "1", "tuttu", "MS 1", "1.50"), match("3", "3", "yatti", "Alt", "1.90"));
        activity.findViewById(R.id.footballLayout).performClick();
        View football = activity.findViewById(R.id.frameFutbol);
        // Football is brans 1 and gets only match 1; basketball (brans 3) later gets only match 3.
        assertEquals(Arrays.asList("Ev1 - Dep1"), texts(loadedList(football), R.id.takimlar));
        assertTrue(StubServer.REQUESTS.contains("GET www.match-api.example /api/Maclar?brans=1"));
        StubServer.REQUESTS.clear();
        assertEquals(Arrays.asList("Ev1 - Dep1"), texts(refresh(football), R.id.takimlar));
        // The tab's first load queries the primary host with brans=1, but a pull-to-refresh of
        // that tab queries the mirror host.
        assertEquals(Arrays.asList("GET mirror-api.example /api/Maclar?brans=1"), StubServer.REQUESTS);

        activity.findViewById(R.id.basketballLayout).performClick();
        List<String> basketball = texts(loadedList(activity.findViewById(R.id.frameBasketbol)), R.id.takimlar);
        assertEquals(Arrays.asList("Ev3 - Dep3"), basketball);
    }

    @Test
    public void predictionTapOpensVipOrTellsTheMatchState() throws Exception {
        MainActivity activity = startWith(match("7", "1", "baslamadi", "MS 1", "1.85"), match("8", "1", "tuttu", "Alt", "2.10"));
        ListView list = loadedList(activity.findViewById(R.id.frameMain));
        // For a non-VIP user, tapping the prediction of a match that has not started opens
        // VIPActivity.
        list.getChildAt(0).findViewById(R.id.tahminrelative).performClick();
        assertEquals(VIPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.tahminrelative).performClick();
        // For a played match the tap instead toasts this_match followed by the raw durum value,
        // here tuttu.
        assertEquals(app.getString(R.string.this_match) + "tuttu", ShadowToast.getTextOfLatestToast());
    }
}
