/*
 * Follows the video lists: the page and group screens opened from a dashboard row, and the tagged,
 * uploaded and feed sections. The tests check 25-row pages, end-of-list toasts, the title
 * fallback, the uploaded list's header offset, and that the feed keeps only video posts. The data
 * comes from AppTest.videos, where the second video has no title and the day of each created_time
 * is i % 9 + 1.
 */
package com.galsaro.video.videodownloaderforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoListsTest extends AppTest {

    /** Checks a video screen's first page, its next page and its end. */
    static void pagesThroughVideos(final ListView lv, android.app.Activity screen) throws Exception {
        tapFooter(screen, lv);
        assertEquals("Video v1", text(lv, 0, R.id.textView2));
        // Row 1 is v2, which has no title, so the fallback text is expected.
        assertEquals("Facebook Video", text(lv, 1, R.id.textView2));
        // Only the day part of created_time is shown; the T and the time after it are dropped.
        assertEquals("DATE: 2017-03-02", text(lv, 0, R.id.textView_date));
        assertEquals(1, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView2)).getMaxLines());
        scrollToEnd(lv);
        // 27 videos load 25 a page, so the second scroll reaches the end, after which the list
        // must show a toast and drop its footer.
        scrollToEnd(waitForRows(screen, 27));
        waitFor(() -> ShadowToast.showedToast("No More Videos") && list(screen).getFooterViewsCount() == 0);
    }

    @Test
    public void pageVideosPageOnAndEnd() throws Exception {
        edges.put("me/likes", pages("p", 1)).put("p1/videos", videos("v", 27));
        MainActivity activity = launch();
        // performItemClick only records the intent; follow then builds the screen from it.
        waitForRows(activity, 1).performItemClick(null, 0, 0);
        Pages_Video_show screen = follow(activity, Pages_Video_show.class);
        pagesThroughVideos(waitForRows(screen, 25), screen);
    }

    @Test
    public void pageWithoutVideosToastsNoVideos() throws Exception {
        edges.put("me/likes", pages("p", 1)).put("p1/videos", new JSONArray());
        MainActivity activity = launch();
        waitForRows(activity, 1).performItemClick(null, 0, 0);
        Pages_Video_show screen = follow(activity, Pages_Video_show.class);
        waitFor(() -> ShadowToast.showedToast("No Videos"));
        // Footer rows are subtracted, so this check holds whether or not the loading row is still
        // there.
        assertEquals(0, list(screen).getCount() - list(screen).getFooterViewsCount());
    }

    @Test
    public void videoScreensEndTheirLoadingWhenTheGraphIsDown() throws Exception {
        edges.put("me/likes", pages("p", 1)).put("me/groups", pages("g", 1));
        MainActivity activity = launch();
        waitForRows(activity, 1).performItemClick(null, 0, 0);
        // Both intents are captured while the server is up, but the screens are built only after
        // it stops, so their first requests fail.
        Intent page = shadowOf(activity).getNextStartedActivity();
        section(activity, 1);
        waitForRows(activity, 1).performItemClick(null, 0, 0);
        Intent group = shadowOf(activity).getNextStartedActivity();
        server.stop();
        waitForLoadingToEnd(Robolectric.buildActivity(Pages_Video_show.class, page).setup().get());
        waitForLoadingToEnd(Robolectric.buildActivity(Groups_Video_show.class, group).setup().get());
        // Each toast text must have appeared at least once across the two screens.
        assertTrue(ShadowToast.showedToast("No Videos") && ShadowToast.showedToast("No More Videos"));
    }

    @Test
    public void groupVideosPageOnAndEnd() throws Exception {
        edges.put("me/groups", pages("g", 1)).put("g1/videos", videos("v", 27));
        MainActivity activity = launch();
        section(activity, 1);
        waitForRows(activity, 1).performItemClick(null, 0, 0);
        Groups_Video_show screen = follow(activity, Groups_Video_show.class);
        pagesThroughVideos(waitForRows(screen, 25), screen);
    }

    @Test
    public void taggedVideosShowTheUploaderAndPageOn() throws Exception {
        edges.put("me/videos/tagged", videos("t", 27));
        MainActivity activity = launch();
        section(activity, 2);
        ListView lv = waitForRows(activity, 25);
        tapFooter(activity, lv);
        // Tagged rows show the uploader's name from the from object rather than the video title.
        assertEquals("Uploader 1", text(lv, 0, R.id.textView2));
        scrollToEnd(lv);
        lv = waitForRows(activity, 27);
        assertEquals("Uploader 27", text(lv, 26, R.id.textView2));
    }

    @Test
    public void uploadedShowsFirstPageUnderHeaderAndTapsTheRightVideo() throws Exception {
        edges.put("me/videos/uploaded", videos("up", 27));
        MainActivity activity = launch();
        section(activity, 3);
        ListView lv = waitForRows(activity, 25);
        // The one header row shifts positions by one: position 0 is the header and opens no
        // dialog, and position 1 is up1.
        assertEquals(1, lv.getHeaderViewsCount());
        lv.performItemClick(null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        lv.performItemClick(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save As: \n  up1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void feedListsOnlyVideoPostsAndFollowsPagingNext() throws Exception {
        JSONArray posts = videos("f", 30);
        // Odd indexes become status posts and even ones stay videos, so 15 of the 30 posts are
        // videos: f1, f3 and so on up to f29.
        for (int i = 1; i < 30; i += 2) {
            posts.put(i, new JSONObject().put("id", "s" + i).put("type", "status").put("from", new JSONObject().put("name", "Sam")));
        }
        for (int i = 0; i < 30; i += 2) {
            posts.getJSONObject(i).put("type", "video");
        }
        edges.put("me/feed", posts);
        MainActivity activity = launch();
        section(activity, 4);
        // 13 video rows are expected at first and 15 after the next page; no status post ever
        // shows.
        ListView lv = waitForRows(activity, 13);
        tapFooter(activity, lv);
        assertEquals("Uploader 1", text(lv, 0, R.id.textView2));
        // Row 1 is f3, because f2's slot became a status post.
        assertEquals("Uploader 3", text(lv, 1, R.id.textView2));
        scrollToEnd(lv);
        waitForRows(activity, 15);
        waitFor(() -> list(activity).getFooterViewsCount() == 0);
        // Row 14, the last one, is f29.
        assertEquals("Uploader 29", text(list(activity), 14, R.id.textView2));
    }
}
