/*
 * Shows the videos of one Graph API object whose id arrives in the "id" intent extra, in a list
 * that pages forward as the user scrolls and lets each row be played or downloaded. onCreate
 * builds an AccessToken from the token and user id stored in the "MyPrefs" preferences, wires the
 * list, and fires the first "/{id}/videos" request; its callback fills arraylist, adds the loading
 * footer and sets the adapter. onScroll calls loadMoreVids when the last row comes into view,
 * which sends the saved "after" cursor and appends to the same arraylist. Row clicks open a dialog
 * that hands the row's source link to streamFB or downloadFB.
 */
package com.galsaro.video.videodownloaderforfb;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pages_Video_show extends AppCompatActivity
        implements AbsListView.OnScrollListener {

    Context context;
    SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the stored token, or the literal "o" when none is stored.
     */
    public static String s_token;
    /**
     * Every row loaded so far, in response order; both request callbacks append to it, and each
     * adapter built is handed this same list.
     */
    ArrayList<GetSet> arraylist = new ArrayList<>();
    ListView lv;
    int currentScrollState, currentVisibleItemCount;
    /**
     * Paging cursor from the most recent response's paging.cursors.after; loadMoreVids sends it so
     * the next request continues past the rows already in arraylist.
     */
    String after;
    /**
     * The lastItem value that last triggered loadMoreVids; it starts at 0, so an empty list, where
     * lastItem and the total are both 0, never triggers a load.
     */
    int preLast;
    boolean isLoading;
    AccessToken token;
    String s_id;
    /**
     * Loading row shown under the list; it is inflated anew in the first request's callback and
     * removed when a later response can't be parsed.
     */
    View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages__video_show);
        context = this;

        prefs = context.getSharedPreferences("MyPrefs", MODE_PRIVATE);
        s_token = prefs.getString("token", "o");
        String user_id = prefs.getString("user_id", "o");

        AdView adView = findViewById(R.id.adView4);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // The Graph object whose videos are listed; both requests put it in their path.
        s_id = getIntent().getStringExtra("id");

        // The remaining constructor arguments are null, so this token carries only the stored
        // token string, the app id and the stored user id.
        token = new AccessToken(s_token, getString(R.string.app_id), user_id, null, null, null, null, null);

        lv = findViewById(R.id.listViewDasd);
        lv.setOnScrollListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // Captured as final so the dialog buttons, which run after this method has
                // returned, act on the row that was tapped.
                final GetSet data = arraylist.get(position);


                final AlertDialog.Builder alertbox = new AlertDialog.Builder(Pages_Video_show.this);

                alertbox.setTitle("Select the option");

                alertbox.setIcon(R.mipmap.ic_launcher);
                // Shows the video id, which downloadFB also uses as the saved file name.
                alertbox.setMessage("Save As: " + "\n" + "  " + data.getId());
                alertbox.setPositiveButton("PLAY", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        String s_stream = data.getDownloadLink();
                        streamFB(s_stream);

                    }
                });
                alertbox.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String s_stream = data.getDownloadLink();
                        String iid = data.getId();
                        downloadFB(s_stream, iid);

                    }
                });
                alertbox.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog mDialog = alertbox.create();
                mDialog.show();


            }
        });

        // With no network no request is made, the list gets no adapter, and nothing retries later.
        if (!Network_Connection.checkNetwork(this)) {

            Toast.makeText(this, "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            /* make the API call */

            GraphRequest request = GraphRequest.newGraphPathRequest(token,

                    "/" + s_id + "/videos",

                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {

                            // A failed request has no JSON object, so it is read as an answer without data.
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                            Log.e("TAG", "onCompleted: \n:::: response::::" + response.getJSONObject());

                            try {

                                // The data array, paging and paging.cursors.after are all
                                // required; if any is missing the JSONException skips the loop, so
                                // no rows are added and "No Videos" is shown.
                                JSONArray json_array_data = jsonObject.getJSONArray("data");
                                JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                // The cursor is stored before the rows are parsed, so it advances
                                // even when a later row fails and stops the loop; rows added
                                // before that failure stay in the list.
                                after = JsonObject_cursor.getString("after");


                                for (int ii = 0; ii < json_array_data.length(); ii++) {


                                    JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                                    GetSet data_get_set = new GetSet();

                                    // Each video must have source, id, picture and created_time; a
                                    // missing one throws and ends the loop at that row.
                                    data_get_set.setDownloadLink(jsonObject1.getString("source"));

                                    // A video without a title gets the fixed label "Facebook
                                    // Video".
                                    if (jsonObject1.has("title")) {
                                        data_get_set.setTitle(jsonObject1.getString("title"));


                                    } else {
                                        data_get_set.setTitle("Facebook Video");


                                    }

                                    data_get_set.setId(jsonObject1.getString("id"));


                                    data_get_set.setPicture(jsonObject1.getString("picture"));
                                    data_get_set.setCreated_time(jsonObject1.getString("created_time"));

                                    arraylist.add(data_get_set);

                                }


                            } catch (JSONException e1) {

                                e1.printStackTrace();
                                Toast.makeText(Pages_Video_show.this, "No Videos", Toast.LENGTH_SHORT).show();

                                lv.removeFooterView(footerView);

                            }

                            // Runs after success and failure alike; the footer is added before
                            // setAdapter is called.
                            footerView = getLayoutInflater().inflate(R.layout.layout, null);

                            lv.addFooterView(footerView);

                            // A new adapter over the whole arraylist replaces any earlier one; the
                            // third argument is passed through unchanged.
                            Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 4);
                            lv.setAdapter(adapter);

                        }
                    });

            Bundle parameters = new Bundle();

            parameters.putString("fields", "source,picture,from,title,created_time");

            request.setParameters(parameters);

            // The request runs in the background and the callback runs later, so onCreate returns
            // before any rows exist.
            request.executeAsync();

        }

    }

    /**
     * Fetches the next page of the same object's videos and appends it to arraylist. Parsing
     * matches the first request; it differs in sending the "after" cursor and "pretty" set to "0",
     * in showing "No More Videos" on a parse failure, and in keeping the scroll place instead of
     * adding a footer.
     */
    public void loadMoreVids() {

        if (!Network_Connection.checkNetwork(this)) {

            Toast.makeText(this, "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            /* make the API call */

            GraphRequest request = GraphRequest.newGraphPathRequest(token,

                    "/" + s_id + "/videos",

                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {

                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                            Log.e("TAG", "onCompleted: \n:::: response::::" + response.getJSONObject());

                            try {

                                JSONArray json_array_data = jsonObject.getJSONArray("data");
                                JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                after = JsonObject_cursor.getString("after");

                                for (int ii = 0; ii < json_array_data.length(); ii++) {


                                    JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                                    GetSet data_get_set = new GetSet();

                                    data_get_set.setDownloadLink(jsonObject1.getString("source"));

                                    if (jsonObject1.has("title")) {
                                        data_get_set.setTitle(jsonObject1.getString("title"));


                                    } else {
                                        data_get_set.setTitle("Facebook Video");


                                    }

                                    data_get_set.setId(jsonObject1.getString("id"));


                                    data_get_set.setPicture(jsonObject1.getString("picture"));

                                    data_get_set.setCreated_time(jsonObject1.getString("created_time"));

                                    arraylist.add(data_get_set);

                                }


                            } catch (JSONException e1) {

                                e1.printStackTrace();

                                Toast.makeText(Pages_Video_show.this, "No More Videos", Toast.LENGTH_SHORT).show();

                                lv.removeFooterView(footerView);

                            }

                            // Read before setAdapter, which puts the list back at its top, so the
                            // user's place can be restored afterwards.
                            int position = lv.getFirstVisiblePosition();

                            Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 4);
                            lv.setAdapter(adapter);

                            // Restores the place one row further down: if row 18 was first
                            // visible, row 19 is put at the top edge.
                            lv.setSelectionFromTop(1 + position, 0);


                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "source,picture,from,title,created_time");
            // Whatever cursor the last response left; if no response has set it yet, null goes
            // into the bundle.
            parameters.putString("after", after);
            request.setParameters(parameters);

            request.executeAsync();

        }

    }

    /**
     * Asks another app to play the link as "video/mp4"; setDataAndType replaces the data given to
     * the constructor with the same Uri. If no installed app handles it, startActivity throws and
     * the catch shows "Network Error".
     */
    public void streamFB(String url) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the download to the system DownloadManager, which fetches the file and shows a
     * notification while it runs, so this activity may close meanwhile. The target is "FBVidoes"
     * in the external storage root, named after the video id plus ".mp4", so the same video always
     * maps to the same path.
     */
    public void downloadFB(String url, String fileName) {
        try {
            String folderpath = Environment.getExternalStorageDirectory() + File.separator + "FBVidoes" + File.separator;

            File folder = new File(folderpath);
            // The folder is created only when missing; the result of mkdir is not checked, and the
            // download is enqueued either way.
            if (!folder.exists()) {

                folder.mkdir();

            }


            String destUri = "file://" + folderpath + "/" + fileName + ".mp4";

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(Uri.parse(destUri));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager mgr = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            mgr.enqueue(request);

            Toast.makeText(this, "Downloading!!! Please wait", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any failure while building or enqueuing the request lands here and is shown as
            // "Network Error".
            e.printStackTrace();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        currentScrollState = scrollState;
        isScrollCompleted();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: firstVisibleItem 10 and visibleItemCount 8 give lastItem 18; with 18 rows in
        // total, footer included, this is the bottom. preLast then becomes 18, so repeated
        // onScroll calls while the bottom stays in view load nothing more; only after a new page
        // raises the total does reaching the bottom fire another load.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem) { //to avoid multiple calls for last item

                Log.d("Last", "Last");

                preLast = lastItem;
                loadMoreVids();
            }
        }

    }

    private void isScrollCompleted() {
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            /*** In this way I detect if there's been a scroll which has completed ***/
        }
    }


}
