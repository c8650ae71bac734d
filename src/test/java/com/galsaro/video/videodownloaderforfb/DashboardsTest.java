/*
 * Drives each dashboard section from the launcher against a GraphServer seeded through the
 * inherited objects and edges. The tests check list page sizes, what a row tap opens, offline and
 * failing-server behaviour, row pictures, and restoring after recreation. Each test fills edges
 * before launch, because startGraph writes the data file only once, inside launch.
 */
package com.galsaro.video.videodownloaderforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DashboardsTest extends AppTest {

    /**
     * With 25 liked pages, 20 rows are expected first, the footer tap does nothing, and the last 5
     * rows come after scrolling. Position 22 is the 23rd row, so the tap must carry id p23.
     */
    @Test
    public void likedPagesLoadTwentyThenTheRestAndOpenAPage() throws Exception {
        edges.put("me/likes", pages("p", 25));
        MainActivity activity = launch();
        ListView lv = waitForRows(activity, 20);
        tapFooter(activity, lv);
        assertEquals("Page p1", text(lv, 0, R.id.textView2));
        assertEquals("Category:Cat1", text(lv, 0, R.id.category));
        scrollToEnd(lv);
        lv = waitForRows(activity, 25);
        assertEquals("Page p25", text(lv, 24, R.id.textView2));
        assertTapOpens(activity, lv, 22, Pages_Video_show.class, "p23");
    }

    /**
     * 12 groups load 10 a page; unlike pages, group rows hide the category view.
     */
    @Test
    public void groupsLoadTenAPageAndOpenAGroup() throws Exception {
        edges.put("me/groups", pages("g", 12));
        MainActivity activity = launch();
        section(activity, 1);
        ListView lv = waitForRows(activity, 10);
        tapFooter(activity, lv);
        assertEquals("Page g10", text(lv, 9, R.id.textView2));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.category).getVisibility());
        scrollToEnd(lv);
        lv = waitForRows(activity, 12);
        assertTapOpens(activity, lv, 11, Groups_Video_show.class, "g12");
    }

    @Test
    public void funnyShowsBothFixedPagesAndOpensOne() throws Exception {
        putFunnyPages();
        MainActivity activity = launch();
        section(activity, 5);
        ListView lv = waitForRows(activity, 2);
        // pages(prefix, 1) names its only row "Page " + prefix + "1", which is why both expected
        // names end in an extra 1, while putFunnyPages sets the ids back to the bare prefix.
        assertEquals("Page 1637067370656121", text(lv, 0, R.id.textView2));
        assertEquals("Page 18268631742675271", text(lv, 1, R.id.textView2));
        assertTapOpens(activity, lv, 1, Pages_Video_show.class, "1826863174267527");
    }

    void putFunnyPages() throws Exception {
        objects.put("163706737065612", pages("163706737065612", 1).getJSONObject(0).put("id", "163706737065612"));
        objects.put("1826863174267527", pages("1826863174267527", 1).getJSONObject(0).put("id", "1826863174267527"));
    }

    @Test
    public void funnyTakesItsSecondPageOnceWhenItsFirstTryFails() throws Exception {
        putFunnyPages();
        MainActivity activity = launch();
        settle();
        // The request count before the section opens lets the loop below detect when the section's
        // first request has left.
        int requests = server.requestCount();
        shadowOf(activity).clickMenuItem(5);
        // Only the section's opening runs, so its first page has not come when the port changes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        while (server.requestCount() == requests) {
            Thread.sleep(10);
        }
        // The first page is on its way; the second page's first try hangs on a silent port and
        // fails when the port closes, and the retry that follows reaches the Graph stand-in.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("graph.url", "http://localhost:" + silent.getLocalPort());
        // accept returns once the hanging try connects, so the future being done shows that try is
        // stuck on the silent port.
        Future<Socket> call = Executors.newSingleThreadExecutor().submit(silent::accept);
        waitFor(call::isDone);
        // The URL is restored before the silent port closes, so the retry that follows goes to the
        // GraphServer.
        System.setProperty("graph.url", server.url());
        silent.close();
        call.get().close();
        waitForRows(activity, 2);
        settle();
        // Exactly 2 rows after settling shows that the retry did not add the second page twice.
        assertEquals(2, list(activity).getCount() - list(activity).getFooterViewsCount());
    }

    /**
     * performItemClick with a null view still reaches the list's item listener; the started intent
     * must name the screen and carry the row's id extra.
     */
    static void assertTapOpens(MainActivity activity, ListView lv, int position, Class<?> screen, String id) {
        lv.performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void offlineSectionToastsAndSendsNoRequest() throws Exception {
        edges.put("me/likes", pages("p", 25));
        MainActivity activity = launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Network_Connection.checkNetwork return false.
        shadowOf(manager).setActiveNetworkInfo(null);
        int requests = server.requestCount();
        section(activity, 1);
        // Gives any stray request time to reach the server before the counts are compared.
        Thread.sleep(100);
        assertTrue(ShadowToast.showedToast("Please Connect to Internet Connection"));
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void rowPicturesAreTheOnesTheGraphServes() throws Exception {
        // One liked page and one tagged video both point at page.png, so the first row of each
        // section should show the 50 by 50 picture.
        edges.put("me/likes", pages("p", 1)).put("me/videos/tagged", videos("t", 1));
        final MainActivity activity = launch();
        waitForRows(activity, 1);
        waitForServedPicture(activity);
        section(activity, 2);
        waitForRows(activity, 1);
        waitForServedPicture(activity);
    }

    static void waitForServedPicture(final MainActivity activity) throws Exception {
        waitFor(() -> showsPagePicture(activity));
    }

    static boolean showsPagePicture(MainActivity activity) {
        NetworkImageView image = list(activity).getChildAt(0).findViewById(R.id.imageView);
        // page.png is 50 by 50; video.png is 80 by 45 and the placeholder image_video 64 by 48.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 50
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 50;
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPicture() throws Exception {
        JSONArray likes = pages("p", 20);
        JSONArray tagged = videos("t", 20);
        // Only row 20 of each list points at video.png, so a rebound first row that took the late
        // picture would show 80 by 45 instead of 50 by 50.
        likes.getJSONObject(19).getJSONObject("picture").getJSONObject("data").put("url", "${base}/files/video.png");
        tagged.getJSONObject(19).put("picture", "${base}/files/video.png");
        edges.put("me/likes", likes).put("me/videos/tagged", tagged);
        MainActivity activity = launch();
        recycleFirstRow(activity);
        section(activity, 2);
        waitForRows(activity, 20);
        recycleFirstRow(activity);
    }

    /** Binds the first row's view to the last row, whose picture is not loaded yet, and back, as scrolling does. */
    static void recycleFirstRow(MainActivity activity) throws Exception {
        waitForServedPicture(activity);
        ListView lv = list(activity);
        View row = lv.getChildAt(0);
        lv.getAdapter().getView(19, row, lv);
        lv.getAdapter().getView(0, row, lv);
        // Lets the late video.png answer arrive; the assertion then shows it did not land on the
        // row after that row was bound back to position 0.
        settle();
        assertTrue(showsPagePicture(activity));
    }

    @Test
    public void sectionsEndTheirLoadingWhenTheGraphIsDown() throws Exception {
        MainActivity activity = launch();
        // Liked pages load before the server stops; each of the other five sections then fails and
        // must still drop its loading footer.
        waitForLoadingToEnd(activity);
        server.stop();
        for (int s = 1; s < 6; s++) {
            section(activity, s);
            waitForLoadingToEnd(activity);
        }
        // Turning the phone builds every section anew, liked pages too, and each loads again.
        controller.recreate();
        section(controller.get(), 0);
        waitForLoadingToEnd(controller.get());
    }

    @Test
    public void answersThatComeAfterLeavingStillToast() throws Exception {
        launch();
        settle();
        server.stop();
        for (int s = 1; s < 6; s++) {
            // These clicks skip the looper idle that section() does, so the destroy below comes
            // before the sections' answers.
            shadowOf(controller.get()).clickMenuItem(s);
        }
        // The user leaves before the sections' answers come.
        controller.pause().stop().destroy();
        settle();
        // Both toasts must appear even though the activity has already been destroyed.
        assertTrue(ShadowToast.showedToast("You are not Admin of Any group"));
        assertTrue(ShadowToast.showedToast("Error Occurred Check Internet Connections"));
    }

    @Test
    public void restoredSectionsLoadWithTheStoredTokenWhenTheSessionIsGone() throws Exception {
        edges.put("me/likes", pages("p", 3));
        MainActivity activity = launch();
        // Opening all six, from last to first, leaves every fragment in the manager, with liked
        // pages shown, so recreation restores them all.
        for (int s = 5; s >= 0; s--) {
            section(activity, s);
        }
        settle();
        // The app's process was gone, and the session with it; the stored token stays.
        AccessToken.setCurrentAccessToken(null);
        controller.recreate();
        // Three loaded rows show that the restored section loaded without a current access token,
        // using the token stored in MyPrefs.
        assertEquals("Page p3", text(waitForRows(controller.get(), 3), 2, R.id.textView2));
    }
}
