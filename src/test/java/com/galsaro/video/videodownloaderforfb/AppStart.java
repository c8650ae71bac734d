package com.galsaro.video.videodownloaderforfb;

import android.widget.ListView;

import graphstub.GraphServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * The README's start: runs the launcher in Robolectric against the Graph stand-in serving
 * stubs/graphstub/sample.json, and prints the liked pages that it shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        server = new GraphServer(new File("stubs/graphstub/sample.json"), 0);
        System.setProperty("graph.url", server.url());
        System.out.println("Graph stand-in at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = waitForRows(activity, 3);
        System.out.println(activity.getTitle() + ":");
        for (int i = 0; i < 3; i++) {
            System.out.println("  " + text(lv, i, R.id.textView2) + "  " + text(lv, i, R.id.category));
        }
    }
}
