/*
 * Lists the signed-in user's groups from the Graph API path /me/groups, ten at a time, and opens
 * the video screen for the group the user taps. onCreateView builds an access token from the token
 * and user id saved in shared preferences and requests the first page. Its callback fills
 * arraylist, keeps the paging cursor in after, adds a footer row and sets a fresh adapter.
 * Scrolling to the bottom calls loadMore, which asks for the page after that cursor, appends to
 * the same list and rebuilds the adapter. A tap shows a loaded interstitial ad first and opens the
 * group only once the ad is closed.
 */
package com.galsaro.video.videodownloaderforfb;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Groups_Dashboard extends Fragment implements AbsListView.OnScrollListener {
    public static final String TAG = Groups_Dashboard.class.getSimpleName();
    ListView lv;
    String url;
    Context context;
    /**
     * Static, so the token read by the most recently created instance is the one visible through
     * the class.
     */
    public static String s_token;
    AccessToken token;
    ProgressDialog pDialog;
    SharedPreferences prefs;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest2;
    /**
     * Cursor from the last response's paging.cursors.after. It is sent by loadMore and stays null
     * until a response carrying paging arrives.
     */
    String after;
    int currentVisibleItemCount;
    int currentScrollState;
    boolean isLoading;
    /**
     * The one list shared by both Graph callbacks, the adapters and the click listener. Its
     * indices match list view positions because no header row is ever added.
     */
    ArrayList<GetSet> arraylist = new ArrayList<>();
    /**
     * Loading row placed under the list after the first page. It stays null until that first
     * response has been handled.
     */
    View footerView;
    /**
     * Item count at which loadMore last fired. Starting at 0 means an empty list, which reports 0
     * of 0 items, never triggers a load.
     */
    int preLast;

    public Groups_Dashboard() {
        // Required empty public constructor
    }


    public static Groups_Dashboard newInstance() {
        return new Groups_Dashboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView builds the AccessToken and the GraphRequest.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Kept in a field because the Graph callbacks run later and use it for toasts and
        // adapters.
        context = getActivity();
        NativeExpressAdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // Starts loading early so that an ad may already be ready by the user's first tap.
        requestNewInterstitial();
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Missing entries fall back to a fixed default string, so a token is still built when
        // nothing has been saved.
        s_token = prefs.getString("token", "o");
        String user_id = prefs.getString("user_id", "o");
        // The current access token's permission set, if there is one, is copied into the stored
        // token built next.
        Set<String> permissions = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();
        // Built from the saved strings instead of taken from the SDK. Requests therefore use
        // whichever token was last stored in preferences.
        token = new AccessToken(s_token, getString(R.string.app_id),user_id, permissions,
                null, null, null, null);
        lv = view.findViewById(R.id.listViewDasd);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // When an ad is ready, navigation waits for onAdClosed. The final position
                // captured here picks the group once the ad goes away.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            GetSet data = arraylist.get(position);
                            Intent i = new Intent(getActivity(), Groups_Video_show.class);
                            i.putExtra("id", data.getId());
                            startActivity(i);
                            // An interstitial is shown only once, so another is requested for the
                            // next tap.
                            requestNewInterstitial();

                        }
                    });
                } else {
                    // With no ad loaded, the group opens at once and no new ad is requested here.
                    GetSet data = arraylist.get(position);
                    Intent i = new Intent(getActivity(), Groups_Video_show.class);
                    i.putExtra("id", data.getId());
                    startActivity(i);
                }

            }
        });

        // Offline, only a toast is shown: the list gets no adapter and no footer, and no later
        // load runs from this method.
        if (!Network_Connection.checkNetwork(getActivity()))
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        else {
            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/groups", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A failed request has no JSON object, so it is read as an answer without data.
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                    Log.e("TAG", "onCompleted: \n"
                            + ":::: response::::" + response.getJSONObject());

                    try {
                        // Throws when "data" is missing, which sends the code to the catch block
                        // and its "not Admin" toast. An empty array just adds no rows.
                        JSONArray json_array_data = jsonObject.getJSONArray("data");

                        // Paging is optional here. Without it, after keeps its previous value and
                        // the rows are still read.
                        if (jsonObject.has("paging")) {
                            JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                            JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                            after = JsonObject_cursor.getString("after");
                            lv.removeFooterView(footerView);
                        }

                        // The inclusive bound length - 1 visits every entry. With 10 groups, ii
                        // runs from 0 to 9.
                        for (int ii = 0; ii <= json_array_data.length() - 1; ii++) {
                            JSONObject jsonObject1 = json_array_data.getJSONObject(ii);
                            GetSet data_get_set = new GetSet();

                            data_get_set.setPageName(jsonObject1.getString("name"));
                            data_get_set.setId(jsonObject1.getString("id"));
                            //Facebook Groups Picture
                            JSONObject jsonObject_picture = jsonObject1.getJSONObject("picture");
                            JSONObject jsonObject_PictureData = jsonObject_picture.getJSONObject("data");
                            data_get_set.setPicture(jsonObject_PictureData.getString("url"));
                            lv.removeFooterView(footerView);

                            arraylist.add(data_get_set);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context, "You are not Admin of Any group", Toast.LENGTH_SHORT).show();
                        lv.removeFooterView(footerView);
                    }

                    // A new footer is inflated on every first-page response. It is attached before
                    // setAdapter, the order that older ListView versions require for the footer to
                    // appear.
                    footerView = inflater.inflate(R.layout.layout, null);
                    lv.addFooterView(footerView);
                    // The adapter gets the same arraylist object that later loads append to.
                    Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 3);
                    lv.setAdapter(adapter);
                }
            });

            Bundle parameters = new Bundle();
            // Only each group's picture and name are fetched, ten groups per page.
            parameters.putString("fields", "picture,name");
            parameters.putString("limit", "10");

            request.setParameters(parameters);
            request.executeAsync();
        }


        return view;
    }

    /**
     * Triggered from onScroll when the last row comes into view. It fetches the page after the
     * saved cursor and appends it to arraylist, so the rows already shown stay in place.
     */
    public void loadMore() {
        if (!Network_Connection.checkNetwork(getActivity()))
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        else {
            GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/groups", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                    // The footer is removed before parsing, and this method never adds it back.
                    // After the first load-more, the list has no loading row.
                    lv.removeFooterView(footerView);

                    try {
                        JSONArray json_array_data = jsonObject.getJSONArray("data");

                        if (jsonObject.has("paging")) {
                            JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                            JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                            after = JsonObject_cursor.getString("after");
                            lv.removeFooterView(footerView);
                        }

                        for (int ii = 0; ii <= json_array_data.length() - 1; ii++) {
                            JSONObject jsonObject1 = json_array_data.getJSONObject(ii);
                            GetSet data_get_set = new GetSet();

                            data_get_set.setPageName(jsonObject1.getString("name"));
                            data_get_set.setId(jsonObject1.getString("id"));
                            //Facebook Groups Picture
                            JSONObject jsonObject_picture = jsonObject1.getJSONObject("picture");
                            JSONObject jsonObject_PictureData = jsonObject_picture.getJSONObject("data");
                            data_get_set.setPicture(jsonObject_PictureData.getString("url"));

                            arraylist.add(data_get_set);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "You are Not Admin of Any group", Toast.LENGTH_SHORT).show();
                        lv.removeFooterView(footerView);
                    }

                    // Setting a new adapter resets the scroll, so the first visible position is
                    // saved and restored one row further down. If row 5 was on top, row 6 is
                    // placed at the top after the reload.
                    int currentPosition = lv.getFirstVisiblePosition();
                    Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 3);
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(currentPosition + 1, 0);
                }
            });

            Bundle parameters = new Bundle();
            // Asks for compact JSON and the next ten groups after the stored cursor.
            parameters.putString("pretty", "0");
            parameters.putString("fields", "picture,name");
            parameters.putString("limit", "10");
            parameters.putString("after", after);


            request.setParameters(parameters);
            request.executeAsync();

        }
    }



    /**
     * Hands the URL to any app that can view video/mp4. Failures, such as no app being able to
     * handle it, are caught and shown as a network error toast.
     */
    public void streamFB(String s_stream) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_stream));
            intent.setDataAndType(Uri.parse(s_stream), "video/mp4");
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the video with the system DownloadManager into a folder on external storage, naming
     * the file after the given id with an .mp4 extension. The toast confirms the download was
     * queued, not that it finished.
     */
    public void downloadFB(String s_download, String id) {
        try {
            String folderPath = Environment.getExternalStorageDirectory()
                    + File.separator + "FBVidoes" + File.separator;
            if (!new File(folderPath).exists()) {
                // mkdir creates only the last folder level and its result is not checked. Any
                // failure then surfaces through the enqueue call and its catch.
                new File(folderPath).mkdir();
            }

            final String savePathString = "file://" + folderPath + "/"
                    + id + ".mp4";

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(s_download));
            request.setDestinationUri(Uri.parse(savePathString));
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager manager = (DownloadManager)getActivity().getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(getActivity(), "Downloading!!! Please wait",
                    Toast.LENGTH_SHORT).show();
        } catch(Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean displayInterstitial() {
        // Reports whether the interstitial ad is loaded.
        if (mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    private void requestNewInterstitial() {
        // Requests made from the emulator receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Index one past the last visible row. It equals totalItemCount only when the final row,
        // footer included, is on screen: first 3 with 8 visible and 11 in total gives 11, which
        // counts as the end.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            // A load fires once per list length. When a page adds rows, totalItemCount changes, so
            // reaching the bottom again loads the next page.
            if (preLast != lastItem) { //to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
                loadMore();
            }


        }
    }

    private void isScrollCompleted() {
    }


    /**
     * Shows a non-cancelable progress dialog before its background step and dismisses it
     * afterwards. Both steps go through the shared pDialog field.
     */
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            pDialog = new ProgressDialog(
                    getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }


        protected Void doInBackground(Void... unused) {
            Runnable runnable = new Runnable() {
                public void run() {
                    int currentPosition = lv.getFirstVisiblePosition();
                    Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 2);
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(currentPosition + 1, 0);

                }
            };
            return null;
        }


        protected void onPostExecute(Void unused) {
            // closing progress dialog
            pDialog.dismiss();
        }
    }

    /**
     * Sends a GET through the Volley queue held by AppController. The response's "name" value is
     * read, and parse errors and network errors are both shown as toasts.
     */
    private void makeJsonObjectRequest() {

        String urlJsonObj = "http://api.androidhive.info/volley/person_object.json";

        // Volley's json object request api
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonObj, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // Parsing json onject response
                    response.getString("name");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
}
