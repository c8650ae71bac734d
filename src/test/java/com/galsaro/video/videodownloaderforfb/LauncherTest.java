/*
 * Checks the launcher's sign-in path. A successful login stores the user id and the token that the
 * GraphServer issued, then lists liked pages. A login against a stopped server shows a toast,
 * stores nothing and leaves no list, even when a section is then asked for.
 */
package com.galsaro.video.videodownloaderforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTest {

    @Test
    public void signsInStoresTokenAndListsLikedPages() throws Exception {
        // Three liked pages, so rows 0 and 2 are the first and the last.
        edges.put("me/likes", pages("p", 3));
        MainActivity activity = launch();
        ListView lv = waitForRows(activity, 3);
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("100001", prefs.getString("user_id", null));
        // The list loads only with a token that the Graph stand-in issued.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), prefs.getString("token", null));
        assertEquals("Page p1", text(lv, 0, R.id.textView2));
        assertEquals("Page p3", text(lv, 2, R.id.textView2));
    }

    @Test
    public void failedSignInStoresNothing() throws Exception {
        // Calls startGraph directly instead of launch, because launch would wait for a list that
        // never appears.
        startGraph();
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("user_id", null));
        // No list exists, because showSection returns before adding a fragment while there is no
        // access token.
        assertNull(activity.findViewById(R.id.listViewDasd));
        // A section asked for before signing in signs in again rather than opening.
        section(activity, 1);
        assertNull(activity.findViewById(R.id.listViewDasd));
    }
}
