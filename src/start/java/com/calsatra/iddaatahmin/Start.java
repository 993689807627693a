/*
 * Boots the app under Robolectric against StubServer and prints its first screen to standard
 * output, asserting nothing. The launcher activity is resolved from the package manager's launch
 * intent, so whichever activity the manifest marks as launcher is built with that same intent. The
 * main looper is then pumped until the main frame's list has rows, a toast appears, or twenty
 * seconds pass. The title, the three tab texts, any toast and each row are then printed by walking
 * their view trees with texts.
 */
package com.calsatra.iddaatahmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start, not a test: starts the stand-in server, then the manifest's launcher activity as
 * Android does (here under Robolectric), waits until the main list has loaded and prints what the
 * screen shows. Run: mvn -q test -Dtest=Start [-Dstub.matches=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server has to be listening before setup() runs the activity's start-up callbacks, so
        // that any request they make can be answered.
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the launcher class is not an Activity,
        // instead of failing later inside buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The list is looked up inside frameMain because the other frames also hold a view with
        // the liste id, and an activity-wide lookup would return whichever comes first.
        ListView list = ((View) activity.findViewById(R.id.frameMain)).findViewById(R.id.liste);
        long end = System.currentTimeMillis() + 20000;
        // The loop also stops on a toast, because a failed load shows a toast instead of rows.
        // Each pass idles the main looper so results posted from the background get delivered,
        // then sleeps 50 ms to let the fetch progress. On timeout it stops without failing and
        // prints whatever is shown.
        while (System.currentTimeMillis() < end && list.getCount() == 0 && ShadowToast.getLatestToast() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs work posted during the final pass before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Tabs: " + texts(activity.findViewById(R.id.resultsLayout)) + texts(activity.findViewById(R.id.footballLayout))
                + texts(activity.findViewById(R.id.basketballLayout)));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(adapter.getView(i, null, list)));
        }
    }

    /**
     * Depth-first walk that collects every TextView's text in brackets. For example, a layout
     * holding labels A and B gives "[A] [B] ". Views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
