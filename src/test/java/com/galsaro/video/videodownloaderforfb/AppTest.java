package com.galsaro.video.videodownloaderforfb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import graphstub.GraphServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the Graph stand-in with a test's own data and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    GraphServer server;
    ActivityController<MainActivity> controller;
    JSONObject objects = new JSONObject();
    JSONObject edges = new JSONObject();

    void startGraph() throws Exception {
        objects.put("me", new JSONObject().put("id", "100001").put("name", "Sam"));
        File data = folder.newFile("data.json");
        Files.write(data.toPath(), new JSONObject().put("objects", objects).put("edges", edges)
                .toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("stubs/graphstub/page.png"), folder.getRoot().toPath().resolve("page.png"));
        Files.copy(Paths.get("stubs/graphstub/video.png"), folder.getRoot().toPath().resolve("video.png"));
        server = new GraphServer(data, 0);
        System.setProperty("graph.url", server.url());
        AccessToken.setCurrentAccessToken(null);
        // Each test is a new process to the app; a picture loader left by the last test would
        // wait for a main looper that Robolectric has since cleared.
        CustomVolleyRequest.customVolleyRequest = null;
    }

    @After
    public void stopGraph() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the launcher and waits until it has signed in and shows the liked pages. */
    MainActivity launch() throws Exception {
        startGraph();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null);
        return activity;
    }

    /** Opens a section from the launcher's options menu. */
    static void section(MainActivity activity, int section) {
        shadowOf(activity).clickMenuItem(section);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the last tap asked for. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // Volley hands pictures on after a short delay, so the looper's clock moves on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the looper run for a while, so that answers already on their way arrive. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the list on screen is set and has no loading row left, and the answers settle. */
    static void waitForLoadingToEnd(final Activity activity) throws Exception {
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getFooterViewsCount() == 0);
        settle();
    }

    /** The list on screen: the shown section's, or the activity's own. */
    static ListView list(Activity activity) {
        if (activity instanceof MainActivity) {
            for (Fragment fragment : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    return fragment.getView().findViewById(R.id.listViewDasd);
                }
            }
        }
        return activity.findViewById(R.id.listViewDasd);
    }

    /** Waits until the list on screen holds this many rows, header and footer left out. */
    static ListView waitForRows(final Activity activity, final int rows) throws Exception {
        waitFor(() -> {
            ListView lv = list(activity);
            return lv != null && lv.getAdapter() != null
                    && lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows;
        });
        return list(activity);
    }

    static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ListView lv, int position, int viewId) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(viewId)).getText().toString();
    }

    /** Taps the loading row under the list: it opens nothing. */
    static void tapFooter(Activity activity, ListView lv) {
        lv.performItemClick(null, lv.getCount() - 1, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Taps a video row and presses one of its dialog's buttons. */
    static void tapAndPress(ListView lv, int position, int button) {
        lv.performItemClick(null, position, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray pages(String prefix, int count) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= count; i++) {
            rows.put(new JSONObject().put("id", prefix + i).put("name", "Page " + prefix + i).put("category", "Cat" + i)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "${base}/files/page.png"))));
        }
        return rows;
    }

    /** Videos; the second has no title. */
    static JSONArray videos(String prefix, int count) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= count; i++) {
            JSONObject video = new JSONObject().put("id", prefix + i).put("source", "${base}/files/" + prefix + i + ".mp4")
                    .put("picture", "${base}/files/page.png").put("created_time", "2017-03-0" + (i % 9 + 1) + "T10:00:00+0000")
                    .put("from", new JSONObject().put("id", "u" + i).put("name", "Uploader " + i));
            rows.put(i == 2 ? video : video.put("title", "Video " + prefix + i));
        }
        return rows;
    }
}
