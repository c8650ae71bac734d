/*
 * Shows the videos of one group, whose id arrives as the "id" intent extra, and lets the user play
 * or download each one. onCreate builds an access token from the saved preferences and requests
 * /{id}/videos with the video's source, picture, title and creation time. The callback fills
 * arraylist, keeps the after cursor and installs an adapter with a footer row. Reaching the bottom
 * calls loadMoreVids, which fetches the next page with that cursor and rebuilds the adapter.
 * Tapping a row opens a dialog whose buttons pass the video's source URL to streamFB or
 * downloadFB.
 */
package com.galsaro.video.videodownloaderforfb;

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

public class Groups_Video_show extends AppCompatActivity implements AbsListView.OnScrollListener {
    ListView lv;
    Context context;
    public static String s_token;
    AccessToken token;
    /**
     * Paging cursor from the latest successful response. loadMoreVids sends it to get the
     * following page.
     */
    String after;
    /**
     * Group id taken from the intent. Both the first request and every later page build their path
     * from it.
     */
    String s_id;
    SharedPreferences prefs;
    int currentVisibleItemCount;
    int currentScrollState;
    boolean isLoading;
    ArrayList<GetSet> arraylist = new ArrayList<>();
    View footerView;
    /**
     * List length at which loadMoreVids last fired. It starts at 0, so an empty list never loads.
     */
    int preLast;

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

        s_id = getIntent().getStringExtra("id");
        // Unlike the group list, no permission set is attached. The token carries only the saved
        // strings and the app id.
        token = new AccessToken(s_token, getString(R.string.app_id), user_id, null,
                null, null, null, null);

        lv = findViewById(R.id.listViewDasd);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // Final so that the dialog's button listeners can still read this row after
                // onItemClick returns.
                final GetSet data = arraylist.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(Groups_Video_show.this);

                //Setting message manually and performing action on button click

                builder.setTitle("Select the option");
                builder.setIcon(R.mipmap.ic_launcher);
                // The id shown here is also the name given to the downloaded file.
                builder.setMessage("Save As: " + "\n" +
                        "  " + data.getId());
                builder.setPositiveButton("PLAY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String s_stream = data.getDownloadLink();
                        streamFB(s_stream);
                    }
                });
                // The dialog's negative button slot is used for downloading. The file is saved as
                // the video id followed by .mp4.
                builder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String s_stream = data.getDownloadLink();
                        String iid = data.getId();
                        downloadFB(s_stream, iid);
                    }
                });

                builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        // Offline, only a toast appears, and the list gets neither an adapter nor a footer.
        if (!Network_Connection.checkNetwork(this))
            Toast.makeText(this, "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        else {
            //GRAPH API REQUEST
            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/" + s_id + "/videos", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A failed request has no JSON object, so it is read as an answer without data.
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                    Log.e("TAG", "onCompleted: \n"
                            + ":::: response::::" + response.getJSONObject());

                    try {
                        JSONArray json_array_data = jsonObject.getJSONArray("data");
                        // Here paging is required. A response without it jumps to the catch before
                        // the loop, so no videos from that page are added and "No Videos" is
                        // shown.
                        JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                        JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                        after = JsonObject_cursor.getString("after");

                        for (int ii = 0; ii <= (json_array_data.length() - 1); ii++) {
                            JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                            GetSet data_get_set = new GetSet();

                            // The source, id, picture and created_time fields are all required. An
                            // item missing one stops the loop there, while the items already added
                            // stay in the list.
                            data_get_set.setDownloadLink(jsonObject1.getString("source"));

                            // Title is optional, and untitled videos get a fixed label instead.
                            if (jsonObject1.has("title"))
                                data_get_set.setTitle(jsonObject1.getString("title"));
                            else
                                data_get_set.setTitle("Facebook Video");

                            data_get_set.setId(jsonObject1.getString("id"));
                            data_get_set.setPicture(jsonObject1.getString("picture"));
                            data_get_set.setCreated_time(jsonObject1.getString("created_time"));

                            arraylist.add(data_get_set);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        Toast.makeText(Groups_Video_show.this, "No Videos", Toast.LENGTH_SHORT).show();
                        lv.removeFooterView(footerView);
                    }
                    // The footer is attached after the rows are parsed and before setAdapter, so
                    // that it shows under the list.
                    footerView = getLayoutInflater().inflate(R.layout.layout, null);
                    lv.addFooterView(footerView);

                    Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 5);
                    lv.setAdapter(adapter);
                }
            });

            Bundle parameters = new Bundle();
            // No limit is sent, so the page size is whatever the API uses by default.
            parameters.putString("fields", "source,picture,from,title,created_time");
            request.setParameters(parameters);
            request.executeAsync();
        }


    }


    /**
     * Same parsing as the first load, but the rows are appended to the existing list. The footer
     * is removed only when parsing fails, so after a good page it stays as the last row.
     */
    public void loadMoreVids() {

        if (!Network_Connection.checkNetwork(this))
            Toast.makeText(this, "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        else {
            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/" + s_id + "/videos", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                    Log.e("TAG", "onCompleted: \n"
                            + ":::: response::::" + response.getJSONObject());

                    try {
                        JSONArray json_array_data = jsonObject.getJSONArray("data");
                        JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                        JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                        after = JsonObject_cursor.getString("after");

                        for (int ii = 0; ii <= (json_array_data.length() - 1); ii++) {
                            JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                            GetSet data_get_set = new GetSet();

                            data_get_set.setDownloadLink(jsonObject1.getString("source"));

                            if (jsonObject1.has("title"))
                                data_get_set.setTitle(jsonObject1.getString("title"));
                            else
                                data_get_set.setTitle("Facebook Video");

                            data_get_set.setId(jsonObject1.getString("id"));
                            data_get_set.setPicture(jsonObject1.getString("picture"));
                            data_get_set.setCreated_time(jsonObject1.getString("created_time"));

                            arraylist.add(data_get_set);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        // A failed parse ends paging. The footer is removed and after keeps its
                        // previous value.
                        Toast.makeText(Groups_Video_show.this, "No More Videos", Toast.LENGTH_SHORT).show();
                        lv.removeFooterView(footerView);
                    }
                    // Saves the first visible row before setAdapter resets the scroll, then
                    // restores it one row further down. If row 12 was on top, row 13 is placed at
                    // the top.
                    int currentPosition = lv.getFirstVisiblePosition();
                    Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 5);
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(currentPosition + 1, 0);
                }
            });

            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "source,picture,from,title,created_time");
            // Continues from the cursor that the previous response stored.
            parameters.putString("after", after);

            request.setParameters(parameters);
            request.executeAsync();
        }
    }


    /**
     * Lets any app that handles video/mp4 play the source URL. A failed start is caught and shown
     * as a network error toast.
     */
    public void streamFB(String s_stream) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_stream));
            intent.setDataAndType(Uri.parse(s_stream), "video/mp4");
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the file under the FBVidoes folder on external storage through DownloadManager, with
     * a visible notification. The toast only reports that the download was queued.
     */
    public void downloadFB(String s_download, String id) {
        try {
            String folderPath = Environment.getExternalStorageDirectory()
                    + File.separator + "FBVidoes" + File.separator;
            if (!new File(folderPath).exists()) {
                new File(folderPath).mkdir();
            }

            final String savePathString = "file://" + folderPath + "/"
                    + id + ".mp4";

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(s_download));
            request.setDestinationUri(Uri.parse(savePathString));
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager manager = (DownloadManager) getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(this, "Downloading!!! Please wait",
                    Toast.LENGTH_SHORT).show();
        } catch(Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible row. With 25 videos plus the footer, total is 26, and seeing
        // the footer makes lastItem 26.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            // The guard lets a load fire only once per list length, until a new page changes
            // totalItemCount.
            if (preLast != lastItem) { //to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
                loadMoreVids();
            }

        }
    }

    private void isScrollCompleted() {
    }


}
