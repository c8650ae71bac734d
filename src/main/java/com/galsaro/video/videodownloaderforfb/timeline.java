/*
 * Shows the video posts from the signed-in user's Graph API feed in a ListView and lets the user
 * play or download each one. onCreateView rebuilds an access token from the "token" and "user_id"
 * values saved in the "MyPrefs" preferences. It requests /me/feed, keeps only entries whose type
 * is "video", and stores the paging "next" URL in urlJsonObj. When the list is scrolled to its
 * last row, onScroll sends a Volley GET to that stored URL and appends the next page to the same
 * arraylist. The list and both URL fields are shared by every callback, and each load replaces the
 * adapter with a new one over that list. Tapping a row opens a dialog that either hands the
 * video's source URL to a viewer or queues it with DownloadManager.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timeline extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Static, so the token string read in the last onCreateView is shared by every instance of the
     * fragment.
     */
    public static String s_token;
    public static final String TAG = timeline.class.getSimpleName();
    Context context;
    /**
     * Backing list for every adapter this fragment creates; the initial load and later page loads
     * append to it and never clear it.
     */
    ArrayList<GetSet> arraylist = new ArrayList<>();
    AccessToken token;
    ListView lv;
    SharedPreferences prefs;
    /**
     * Both fields hold the paging "next" URL from the latest response; urlJsonObj is the one the
     * Volley page request reads, and it is null when a response has no "next".
     */
    String next;
    String urlJsonObj;
    View footerView;
    boolean isLoading = false;
    int currentVisibleItemCount;
    int currentScrollState;
    /**
     * The value of firstVisible + visibleItemCount at the last page-load trigger, kept so one
     * bottom position triggers only one load.
     */
    int preLast;

    public static timeline newInstance() {
        return new timeline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        context = getActivity();
        NativeExpressAdView adView = view.findViewById(R.id.adView);
        AdRequest ad_request = new AdRequest.Builder().build();
        adView.loadAd(ad_request);
        lv = view.findViewById(R.id.listViewDasd);
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        s_token = prefs.getString("token", "o");
        String user_id = prefs.getString("user_id", "o");
        // getCurrentAccessToken returns null when there is no logged-in session; the permissions
        // are then left empty.
        Set<String> permission = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();


        // The token pairs the saved token string and user id with this app's id, and copies the
        // permissions from the live session; the remaining constructor arguments are null.
        token = new AccessToken(s_token, getString(R.string.app_id), user_id, permission, null, null, null, null);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                final GetSet data = arraylist.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select the option");
                builder.setIcon(R.mipmap.ic_launcher);

                // The post id is shown as the name the video will be saved under.
                builder.setMessage("Save As:" + "\n" + data.getId());
                builder.setPositiveButton("PLAY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String s_stream = data.getDownloadLink();
                     streamFB(s_stream);
                    }
                });

                builder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String s_stream = data.getDownloadLink();
                        String iid = data.getId();
                        // The post id becomes the file name, so downloading the same post twice
                        // targets the same file path.
                        downloadFB(s_stream, iid);
                    }
                });

                builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                builder.create().show();
            }
        });
        // When the connectivity check fails, only a toast is shown, and the list stays empty with
        // no footer row.
        if (!Network_Connection.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            // Asynchronous Graph API call for the feed; the callback runs after onCreateView has
            // returned, so the list is filled later.
            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/feed", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A failed request has no JSON object, so it is read as an answer without data.
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                    Log.e("TAG", "onCompleted: " + "\n" + ":::: response::::" + response.getJSONObject());
                    try {
                        // Get the JSONArray "data"
                        JSONArray json_array_data = jsonObject.getJSONArray("data");
                        if (jsonObject.has("paging")) {
                            JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                            // optString with a null fallback leaves next null when paging has no
                            // "next" key, so the later page request has no URL.
                            next = JsonObject_paging.optString("next", null);
                            urlJsonObj = next;
                            lv.removeFooterView(footerView);
                        }
                        JSONObject jsonObject1;
                        // A JSONException on any entry, for example a missing "from" or "source",
                        // ends the loop there; rows added before it stay in the list.
                        for (int ii = 0; ii <= json_array_data.length() - 1; ii++) {
                            jsonObject1 = json_array_data.getJSONObject(ii);
                            String type = jsonObject1.getString("type");
                            JSONObject JsonObject_from = jsonObject1.getJSONObject("from");
                            Log.e("string type", "JsonObject_from " + JsonObject_from);
                            // Only video posts are kept, so a page of ten posts with three videos
                            // adds three rows.
                            if (type.equals("video")) {
                                GetSet data_get_set = new GetSet();
                                data_get_set.setTitle(JsonObject_from.getString("name"));
                                data_get_set.setPicture(jsonObject1.getString("picture"));
                                data_get_set.setDownloadLink(jsonObject1.getString("source"));
                                data_get_set.setCreated_time(jsonObject1.getString("created_time"));
                                data_get_set.setId(jsonObject1.getString("id"));
                                arraylist.add(data_get_set);
                            }
                        }


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // The footer is the loading row under the list and is added whether or not
                    // parsing succeeded; it is added before setAdapter so it appears with the new
                    // adapter.
                    footerView = inflater.inflate(R.layout.layout, null);
                    lv.addFooterView(footerView);
                    // A new adapter over the shared list is set on each load instead of notifying
                    // the old one.
                    Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 2);
                    lv.setAdapter(adapter);
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "source,type,status_type,picture,created_time,from");
            request.setParameters(parameters);
            request.executeAsync();
        }

        return view;
    }



    /**
     * Builds a VIEW intent typed video/mp4 so the system picks a video player for the URL.
     */
    public void streamFB(String s_stream) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s_stream));
            i.setDataAndType(Uri.parse(s_stream), "video/mp4");
            // With no app able to open the intent, startActivity throws ActivityNotFoundException;
            // the catch below turns that into the "Network Error" toast.
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Queues the video with the system DownloadManager so the transfer runs outside this fragment,
     * saving it in a folder under external storage.
     */
    public void downloadFB(String source_url, String vidName) {
        try {
            String folderPath = Environment.getExternalStorageDirectory() + File.separator + "FBVidoes" + File.separator;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                // mkdir creates only the last folder; its return value is not checked, so a
                // failure shows up only when the download itself fails.
                folder.mkdir();
            }

            final String destUri = "file://" + folderPath + "/" + vidName + ".mp4";
            Uri download_uri = Uri.parse(source_url);
            // The DownloadManager.Request constructor throws IllegalArgumentException for a URI
            // that is not http or https; the catch below reports that as "Network Error".
            DownloadManager.Request request = new DownloadManager.Request(download_uri);
            request.setDestinationUri(Uri.parse(destUri));
            // The notification is visible while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(getActivity(),"Downloading!!! Please wait",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the same /me/feed request as the first load and appends its video entries to the list.
     * Unlike the first load, it does not follow the stored next URL.
     */
    private void loadMore() {

        if (!Network_Connection.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        } else {


            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/feed", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                    Log.e("TAG", "onCompleted: " + "\n" + ":::: response::::" + response.getJSONObject());

                    try {
                        // Get the JSONArray "data"
                        JSONArray json_array_data = jsonObject.getJSONArray("data");
                        if (jsonObject.has("paging")) {
                            JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                            next = JsonObject_paging.optString("next", null);
                            urlJsonObj = next;
                            lv.removeFooterView(footerView);
                        }
                        JSONObject jsonObject1;
                        for (int ii = 0; ii <= json_array_data.length() - 1; ii++) {
                            jsonObject1 = json_array_data.getJSONObject(ii);
                            String type = jsonObject1.getString("type");
                            JSONObject JsonObject_from = jsonObject1.getJSONObject("from");
                            Log.e("string type", "JsonObject_from " + JsonObject_from);
                            if (type.equals("video")) {
                                GetSet data_get_set = new GetSet();
                                data_get_set.setTitle(JsonObject_from.getString("name"));
                                data_get_set.setPicture(jsonObject1.getString("picture"));
                                data_get_set.setDownloadLink(jsonObject1.getString("source"));
                                data_get_set.setCreated_time(jsonObject1.getString("created_time"));
                                data_get_set.setId(jsonObject1.getString("id"));
                                arraylist.add(data_get_set);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here a missing "data" array is read as the end of the feed: the user
                        // sees "No More Videos" and the loading row is removed.
                        Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();
                        lv.removeFooterView(footerView);
                    }
                    // The first visible index is read before the new adapter resets the list. The
                    // list is then placed one row past it, so a user looking at row 5 sees row 6
                    // at the top.
                    int position = lv.getFirstVisiblePosition();
                    Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 2);
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(position + 1, 0);

                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "source,type,status_type,picture,created_time,from");
            request.setParameters(parameters);
            request.executeAsync();

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored for later reading; the paging trigger itself lives in onScroll.
        currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalItemCount) {

        // Example: 10 rows plus the footer give totalItemCount 11; with firstVisible 5 and 6 rows
        // visible, lastInScreen is 11, which equals the total, so a load starts if preLast is not
        // already 11.
        int lastInScreen = firstVisible + visibleItemCount;
        // onScroll fires many times while the list rests at the bottom; the preLast check stops
        // repeat loads until the item count changes. With an empty list, lastInScreen and total
        // are both 0, which matches preLast's starting 0, so no load fires before data arrives.
        if ((lastInScreen == totalItemCount) && (preLast != lastInScreen)) {
            Log.d("Last", "Last");
            preLast = lastInScreen;
            makeJsonObjectRequest_load();
        }
    }

    private void isScrollCompleted() {
    }

    /**
     * Fetches the page at urlJsonObj with Volley and hands the request to the queue that
     * AppController.getInstance() returns; it depends on the earlier feed response having set that
     * URL.
     */
    private void makeJsonObjectRequest_load() {


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonObj, (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("respooonse     json  ", response.toString());
                        try {
                            // Get the JSONArray "data"
                            JSONArray json_array_data = response.getJSONArray("data");


                            // The last page may come without "paging" or "next"; its rows still
                            // count, and a further load then fails on the null URL.
                            JSONObject JsonObject_paging = response.optJSONObject("paging");
                            next = JsonObject_paging == null ? null : JsonObject_paging.optString("next", null);
                            urlJsonObj = next;
                            // Same filtering as the first load: only "video" entries become rows,
                            // and a bad entry ends the loop, keeping earlier rows.
                            for (int ii = 0; ii <= json_array_data.length() - 1; ii++) {
                                JSONObject jsonObject1 = json_array_data.getJSONObject(ii);
                                String type = jsonObject1.getString("type");
                                JSONObject JsonObject_from = jsonObject1.getJSONObject("from");
                                if (type.equals("video")) {
                                    GetSet data_get_set = new GetSet();
                                    data_get_set.setTitle(JsonObject_from.getString("name"));
                                    data_get_set.setPicture(jsonObject1.getString("picture"));
                                    data_get_set.setDownloadLink(jsonObject1.getString("source"));
                                    data_get_set.setCreated_time(jsonObject1.getString("created_time"));
                                    data_get_set.setId(jsonObject1.getString("id"));
                                    arraylist.add(data_get_set);
                                }
                            }
                            // The loading row is removed after each page, whether parsing
                            // succeeded, failed, or the request errored.
                            lv.removeFooterView(footerView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lv.removeFooterView(footerView);
                        }
                        // As in the other loaders, a new adapter resets the scroll position, so
                        // the list is moved to one row past the old first visible row.
                        int position = lv.getFirstVisiblePosition();
                        Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 2);
                        lv.setAdapter(adapter);
                        lv.setSelectionFromTop(position + 1, 0);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // On a network or HTTP error, the loading row is removed and nothing is retried
                // here.
                lv.removeFooterView(footerView);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
