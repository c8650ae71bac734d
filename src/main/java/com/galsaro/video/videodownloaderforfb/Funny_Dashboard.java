/*
 * Shows a list of pages fetched one at a time from fixed Graph API paths with an access token
 * rebuilt from saved preferences. onCreateView builds the token, loads a banner and an
 * interstitial ad, wires the list and fetches the first page; reaching the end of the list makes
 * onScroll call loadMore, which fetches the second page and appends it. Both response callbacks
 * share arraylist and footerView and rebuild the adapter over arraylist. Tapping a page opens
 * Pages_Video_show with its id, after the interstitial when one is loaded; streamFB and downloadFB
 * hand a video URL to a player or to DownloadManager.
 */
package com.galsaro.video.videodownloaderforfb;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Funny_Dashboard extends Fragment implements AbsListView.OnScrollListener {
    public static final String TAG = Funny_Dashboard.class.getSimpleName();
    ListView lv;
    /**
     * Total item count at which loadMore last ran. It starts at 0, so an empty list, whose count
     * is 0, never triggers a load.
     */
    int preLast;
    /**
     * Loading row under the list. It is set only in the first response callback and removed once
     * loadMore's response arrives.
     */
    View footerView;
    ProgressDialog pDialog;
    Context context;
    ArrayList<GetSet> arraylist=new ArrayList<>();
    String url;
    String after;

    boolean isLoading;
    int currentScrollState;
    int currentVisibleItemCount;
    AdRequest adRequest2;
    SharedPreferences prefs;
    public static String s_token;
    AccessToken token;
    /**
     * One interstitial is reused for every click. It is loaded in onCreateView and again after
     * each close.
     */
    InterstitialAd mInterstitialAd;




    public static Funny_Dashboard newInstance() {


        return new Funny_Dashboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up here, before onCreateView builds an AccessToken and sends graph
        // requests.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_dashboard, container,false);
        context=getActivity();
        NativeExpressAdView adView = view.findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        requestNewInterstitial();


        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Both values fall back to a fixed default when nothing is saved, and the token is still
        // built and used with that default.
        s_token = prefs.getString("token", "o");
        String user_id= prefs.getString("user_id", "o");
        // The permissions of the current access token are copied into the rebuilt token; without a
        // current session, the stored token goes with none.
        Set<String> permissions = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();

        // The stored token string, the app id from resources and the user id make the token that
        // every graph request in this fragment sends; the remaining fields stay null.
        token=new AccessToken(s_token,getString(R.string.app_id),user_id,permissions,null,null,null,null);


        lv = view.findViewById(R.id.listViewDasd);
        // The listener is set only after the token exists, because onScroll can call loadMore,
        // which sends a request with it.
        lv.setOnScrollListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // The ad listener is replaced on each click and keeps this click's position, so
                // the page opens only once the ad is closed. Without a loaded ad the page opens at
                // once and no new ad is requested.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }
                        @Override
                        public void onAdClosed() {
                            GetSet data = arraylist.get(position);
                            Intent i = new Intent(getActivity(), Pages_Video_show.class);
                            i.putExtra("id", data.getId());
                            startActivity(i);
                            requestNewInterstitial();
                        }
                    });
                } else {
                    GetSet data = arraylist.get(position);
                    Intent i = new Intent(getActivity(), Pages_Video_show.class);
                    i.putExtra("id", data.getId());
                    startActivity(i);
                }

            }
        });


        // When offline, a toast is shown and nothing is fetched. No adapter is set, and with a
        // count of 0 onScroll never calls loadMore.
        if (!Network_Connection.checkNetwork(getActivity())) {


            Toast.makeText(getActivity(),"Please Connect to Internet Connection" , Toast.LENGTH_SHORT).show();

        }
        else {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    token,
                    "/163706737065612",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // Each response is read as one object and becomes one GetSet. A
                            // missing picture, name or id lands in the catch block.
                            // A failed request has no JSON object, so it is read as an answer without data.
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();


                            Log.e("TAG", "onCompleted: \n:::: response::::" + response.getJSONObject());

                            try {
                                GetSet data_get_set = new GetSet();
                                JSONObject jsonObject_picture = jsonObject.getJSONObject("picture");
                                data_get_set.setPageName(jsonObject.getString("name"));
                                data_get_set.setId(jsonObject.getString("id"));
                                data_get_set.setPicture(jsonObject_picture.getJSONObject("data").getString("url"));
                                arraylist.add(data_get_set);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Error Occurred Check Internet Connections", Toast.LENGTH_SHORT).show();
                                lv.removeFooterView(footerView);
                            }

                            // The footer is added before setAdapter so that the list wraps the new
                            // adapter with it. The inflater comes from onCreateView's final
                            // parameter.
                            footerView = inflater.inflate(R.layout.layout, null);
                            lv.addFooterView(footerView);



                            // The adapter is built over the shared arraylist with type 4, and
                            // loadMore later rebuilds it the same way.
                            Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 4);
                            lv.setAdapter(adapter);

                        }
                    }
            );


            // Asks for the picture and name fields that the callback reads.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "picture,name");
            parameters.putString("limit", "2");
            request.setParameters(parameters);
            request.executeAsync();

        }

        return view;
    }


    /**
     * Fetches one more object, appends it, and rebuilds the adapter. It does nothing beyond a
     * toast when offline, and nothing once the list ends with that object.
     */
    public void loadMore() {

        // The second fixed page is the last one; a load after a failed try must not add it again.
        if (!arraylist.isEmpty() && arraylist.get(arraylist.size() - 1).getId().equals("1826863174267527")) {
            return;
        }

        // When offline, only a toast is shown. onScroll has already moved preLast, so scrolling to
        // the same end again does not retry.
        if (!Network_Connection.checkNetwork(getActivity())) {


            Toast.makeText(getActivity(),"Please Connect to Internet Connection" , Toast.LENGTH_SHORT).show();

        }
        else{

            GraphRequest request = GraphRequest.newGraphPathRequest(
                    token,
                    "/1826863174267527",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                            try {
                                GetSet data_get_set = new GetSet();
                                JSONObject jsonObject_picture = jsonObject.getJSONObject("picture");
                                data_get_set.setPageName(jsonObject.getString("name"));
                                data_get_set.setId(jsonObject.getString("id"));
                                data_get_set.setPicture(jsonObject_picture.getJSONObject("data").getString("url"));
                                // The loading row is dropped only after every field has been read.
                                // The catch block drops it too, so it is gone in both branches
                                // before the adapter is rebuilt.
                                lv.removeFooterView(footerView);
                                arraylist.add(data_get_set);




                            } catch (JSONException e) {
                                e.printStackTrace();

                                Toast.makeText(context, "Error Occurred Check Internet Connection", Toast.LENGTH_SHORT).show();
                                lv.removeFooterView(footerView);
                            }

                            // setAdapter puts the list back at its top, so the first visible
                            // position is taken first and the list is then moved one row past it.
                            // With one page shown at position 0, the list lands on position 1, the
                            // page just added.
                            int currentPosition = lv.getFirstVisiblePosition();

                            Page_Show_Adapter  adapter = new Page_Show_Adapter(context, arraylist, 4);


                            lv.setAdapter(adapter);

                            lv.setSelectionFromTop(currentPosition+1, 0);


                        }
                    }
            );


            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,picture");
            parameters.putString("limit", "2");
            request.setParameters(parameters);
            request.executeAsync();
        }

    }


    /**
     * Hands the URL to any app that plays video/mp4 through ACTION_VIEW. If starting it throws,
     * for example when no app can handle it, a toast is shown instead.
     */
    public void streamFB(final String url) {

        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            Uri data = Uri.parse(url);
            i.setDataAndType(data, "video/mp4");
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Saves the video as vdoName.mp4 in the FBVidoes folder of external storage, creating the
     * folder when absent. DownloadManager then fetches it with a notification that stays after
     * completion. Any exception while building or enqueuing the request ends in a toast rather
     * than a crash.
     */
    public void downloadFB(String url, String vdoName) {


        try {

            String dir = Environment.getExternalStorageDirectory() + File.separator + "FBVidoes" + File.separator;
            if (!new File(dir).exists()) {
                new File(dir).mkdir();
            }

            String local = "file://" + dir + "/" + vdoName + ".mp4";

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationUri(Uri.parse(local));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(getActivity(), "Downloading!!! Please wait", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }

    }



    private boolean displayInterstitial() {
        return mInterstitialAd.isLoaded();
    }



    // Request a new interstitial ad to be displayed to the user.
    private void requestNewInterstitial() {
        // Each load uses a new request that marks the emulator as a test device.
        AdRequest adRequest = new AdRequest.Builder()


                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);



    }




    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Only the state is recorded; loading is driven from onScroll.
        currentScrollState = scrollState;
        isScrollCompleted();

    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem equals totalItemCount when the bottom row is visible. Example: one page plus
        // the footer gives a total of 2. With both on screen, lastItem is 2, which differs from
        // preLast 0, so loadMore runs once and preLast becomes 2. After the second page replaces
        // the footer the total stays 2, so no further load starts.
        int lastItem = firstVisibleItem + visibleItemCount;

        if(lastItem == totalItemCount )
        {

            if (preLast != lastItem)
            { //to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
                loadMore();

            }
        }
    }

    private void isScrollCompleted() {

    }


    private void makeJsonObjectRequest() {
        String urlJsonObj = "http://api.androidhive.info/volley/person_object.json";

        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlJsonObj, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, response.toString());

                        try {

                            // Parsing json object response
                            // response will be a json object
                            String name = response.getString("name");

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
                Toast.makeText(context,
                        error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }




}
