package com.calsatra.iddaatahmin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Writes the stand-in server's data file for a test and waits for the app's background work. */
final class TestServer {

    private TestServer() {
    }

    static String match(String id, String brans, String durum, String tahmin, String oran) {
        return String.format("{\"id\":\"%s\",\"brans\":\"%s\",\"tarih\":\"18.12.2026\",\"saat\":\"20:00\","
                + "\"bransresim\":\"\",\"takim1\":\"Ev%1$s\",\"lig1resim\":\"\",\"takim2\":\"Dep%1$s\",\"lig2resim\":\"\","
                + "\"skor\":\"2-1\",\"iy\":\"1-0\",\"durum\":\"%s\",\"matchcode\":\"M%1$s\","
                + "\"playkodu\":\"https://www.match-api.example/mac/%1$s\",\"tahmin\":\"%s\",\"oran\":\"%s\",\"lig1\":\"Lig\"}",
                id, brans, durum, tahmin, oran);
    }

    /** Serves these matches (JSON objects) from a new data file; the server starts once. */
    static void serve(String... matches) throws Exception {
        Path file = Files.createTempFile("matches", ".json");
        feed(file, matches);
        System.setProperty("stub.matches", file.toString());
        StubServer.start();
        StubServer.REQUESTS.clear();
    }

    /** Serves from a named pipe, so that each request waits until the test feeds it. */
    static Path servePipe() throws Exception {
        Path pipe = Files.createTempDirectory("pipe").resolve("matches.json");
        new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor();
        serve();
        System.setProperty("stub.matches", pipe.toString());
        return pipe;
    }

    static void feed(Path file, String... matches) throws Exception {
        Files.writeString(file, "{\"maclar\":[" + String.join(",", matches) + "]}");
    }

    /** Waits, without running the main thread, until the fetches started so far have run. */
    static void backgroundDone() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        while (!done.get()) {
            Thread.sleep(10);
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list in this frame has rows, and returns it. */
    static ListView loadedList(View frame) throws InterruptedException {
        waitUntil(() -> frame.findViewById(R.id.liste) != null && ((ListView) frame.findViewById(R.id.liste)).getCount() > 0);
        return frame.findViewById(R.id.liste);
    }

    /** Pulls the list in this frame down, as a swipe does, and waits for the new rows. */
    static ListView refresh(View frame) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(frame.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        return loadedList(frame);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i), id));
        }
        return texts;
    }
}
