/*
 * Opens the tagged-videos section with two videos and taps a row's dialog buttons. Positive must
 * start a view intent for the row's mp4 source. Negative must queue one DownloadManager request
 * saved as the id plus .mp4 under FBVidoes and show a toast. Neutral must close the dialog with
 * neither effect.
 */
package com.galsaro.video.videodownloaderforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VideoDialogTest extends AppTest {

    MainActivity openTagged() throws Exception {
        edges.put("me/videos/tagged", videos("t", 2));
        MainActivity activity = launch();
        section(activity, 2);
        waitForRows(activity, 2);
        return activity;
    }

    @Test
    public void playViewsTheVideoSource() throws Exception {
        MainActivity activity = openTagged();
        // Row 1 is video t2, whose source is ${base}/files/t2.mp4; the assertions expect ${base}
        // to have been replaced with the server's url.
        tapAndPress(list(activity), 1, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals(server.url() + "/files/t2.mp4", intent.getDataString());
    }

    @Test
    public void downloadQueuesTheSourceAsIdMp4() throws Exception {
        MainActivity activity = openTagged();
        tapAndPress(list(activity), 1, DialogInterface.BUTTON_NEGATIVE);
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(server.url() + "/files/t2.mp4", request.getUri().toString());
        // Only the end of the path is checked, so the storage root above FBVidoes can differ.
        assertTrue(new File(request.getDestination().getPath()).getPath().endsWith("/FBVidoes/t2.mp4"));
        assertTrue(ShadowToast.showedToast("Downloading!!! Please wait"));
    }

    @Test
    public void cancelOnlyClosesTheDialog() throws Exception {
        MainActivity activity = openTagged();
        // Neutral is pressed on row 0; afterwards neither an activity nor a download may have
        // started.
        tapAndPress(list(activity), 0, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
