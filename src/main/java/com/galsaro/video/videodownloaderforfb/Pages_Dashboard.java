/*
 * Lists the Facebook pages the user likes, read from the Graph API path /me/likes twenty at a time
 * with a token rebuilt from the "MyPrefs" preferences. onCreateView loads a banner and an
 * interstitial ad, builds the token, wires the click and scroll listeners and sends the first
 * request. Each response appends its pages to arraylist, keeps the paging cursor in after and sets
 * a new Page_Show_Adapter of type 2 on the list. Scrolling to the bottom calls loadMore, which
 * sends the same request with that cursor; tapping a row opens Pages_Video_show with the page id,
 * after the interstitial if one is ready.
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

public class Pages_Dashboard extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Read from the "token" preference, or "o" when none is stored.
     */
    public static String s_token;
    ListView lv;
    String url;
    Context context;
    /**
     * Grows across all loaded pages; since the list has no header, a row's position is its index
     * here.
     */
    ArrayList<GetSet> arraylist = new ArrayList<GetSet>();
    SharedPreferences prefs;
    ProgressDialog pDialog;
    View footerView;
    boolean isLoading;
    /**
     * The lastItem value that last started loadMore; 0 at first, so an empty list reporting
     * lastItem 0 starts nothing.
     */
    int preLast;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest2;
    AccessToken token;
    /**
     * The "after" cursor from the latest response that had paging; null until then, and loadMore
     * sends whatever it holds.
     */
    String after;
    public Pages_Dashboard() {
    }
    public static Pages_Dashboard newInstance() {
        Pages_Dashboard fragment = new Pages_Dashboard();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        // Runs before onCreateView, so the SDK is set up before the token is built and the
        // requests are sent.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }
    int currentScrollState,currentVisibleItemCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         final View view= inflater.inflate(R.layout.fragment_dashboard, container, false);
        context=getActivity();
        NativeExpressAdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));

        // Starts loading the first interstitial here so it can be ready by the first tap.
        requestNewInterstitial();
        prefs=context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        s_token = prefs.getString("token", "o");
        String user_id=prefs.getString("user_id","o");
        // The permissions are copied from the current access token; without one, the stored token
        // goes with none.
        Set<String> permissions = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();
         // This rebuilt token, not the SDK's current one, authorizes both /me/likes requests, with
         // the app id from resources and the stored user id.
         token = new AccessToken(s_token,getString(R.string.app_id),user_id,permissions,null,null,null,null);
        lv=view.findViewById(R.id.listViewDasd);
        lv.setOnScrollListener(this);

         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // With an ad ready, the page opens only when the ad is closed; the listener also
                // loads the next ad then, while the else branch opens the page at once and
                // requests no new ad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {


                        }

                        @Override
                        public void onAdClosed() {

                            GetSet data=arraylist.get(position);
                            Intent i=new Intent(getActivity(),Pages_Video_show.class);
                            i.putExtra("id",data.getId());
                            startActivity(i);
                            requestNewInterstitial();
                        }

                    });

                }
                else {
                    GetSet data=arraylist.get(position);
                    Intent i=new Intent(getActivity(),Pages_Video_show.class);
                    i.putExtra("id",data.getId());
                    startActivity(i);
                }

            }
        });
    // Offline, only a toast is shown and no request is sent, so the list stays empty.
    if (!Network_Connection.checkNetwork(getActivity())) {
        Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
    }
    else {


        /* make the API call */
        GraphRequest request = GraphRequest.newGraphPathRequest(
                token,
                "/me/likes",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(
                            GraphResponse response) {
                        /* handle the result */
                        // A failed request has no JSON object, so it is read as an answer without data.
                        JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                        Log.e("TAG", "onCompleted: \n:::: response::::" + response.getJSONObject());
                        JSONArray json_array_data = null;
                        try {
                            // A response without "data", such as the empty object put in for a
                            // failed request, throws here and lands in the catch with the "No
                            // Videos" toast; an entry lacking name, id, category or
                            // picture.data.url also throws, ending the loop with the earlier
                            // entries already added.
                            json_array_data = jsonObject.getJSONArray("data");
                            // Without paging, after keeps its earlier value.
                            if (jsonObject.has("paging")) {
                                JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                after = JsonObject_cursor.getString("after");

                            }

                            for (int ii = 0;( ii <= json_array_data.length()-1); ii++) {

                                    JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                                    GetSet data_get_set = new GetSet();
                                    data_get_set.setPageName(jsonObject1.getString("name"));
                                    data_get_set.setId(jsonObject1.getString("id"));
                                    data_get_set.setDiscription(jsonObject1.getString("category"));
                                    JSONObject jsonObject_picture = jsonObject1.getJSONObject("picture");
                                    JSONObject jsonObject_PictureData = jsonObject_picture.getJSONObject("data");
                                    data_get_set.setPicture(jsonObject_PictureData.getString("url"));
                                    arraylist.add(data_get_set);

                                }
                        } catch (JSONException e1) {
                            e1.printStackTrace();  Toast.makeText(context, "No Videos", Toast.LENGTH_SHORT).show();
                            lv.removeFooterView(footerView);

                        }
                        // The footer from R.layout.layout is added below the rows whether or not
                        // parsing failed; it is the row the click guard skips.
                        footerView = inflater.inflate(R.layout.layout, null);
                        lv.addFooterView(footerView);
                        // Type 2 makes each row show the page name and its category.
                        Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 2);
                        lv.setAdapter(adapter);
                    }

                }
        );
        Bundle parameters = new Bundle();
        // The fields asked for are the ones parsed above: category, name and the picture's
        // data.url; limit sets the page size of 20.
        parameters.putString("fields", "category,name,picture{is_silhouette,url}");
        parameters.putString("limit","20");

        request.setParameters(parameters);
        request.executeAsync();
    }
        return view;
    }
    /**
     * Sends the same request as onCreateView plus the stored after cursor, so the Graph API
     * answers with the next twenty likes; offline it only shows a toast.
     */
    public void loadMore() {
        if (!Network_Connection.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        }
        else {

        GraphRequest request = GraphRequest.newGraphPathRequest(
                token,
                "/me/likes",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(
                            GraphResponse response) {
                        /* handle the result */
                        JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                        JSONArray json_array_data = null;


                        try {

                            json_array_data = jsonObject.getJSONArray("data");
                            if (jsonObject.has("paging")) {
                                JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                after = JsonObject_cursor.getString("after");
                                // The footer is taken off whenever the response carries a further
                                // cursor.
                                lv.removeFooterView(footerView);
                            }
                            for (int ii = 0;( ii <= json_array_data.length()-1); ii++) {

                                JSONObject jsonObject1 = json_array_data.getJSONObject(ii);

                                GetSet data_get_set = new GetSet();
                                data_get_set.setPageName(jsonObject1.getString("name"));
                                data_get_set.setId(jsonObject1.getString("id"));
                                data_get_set.setDiscription(jsonObject1.getString("category"));
                                JSONObject jsonObject_picture = jsonObject1.getJSONObject("picture");
                                JSONObject jsonObject_PictureData = jsonObject_picture.getJSONObject("data");
                                data_get_set.setPicture(jsonObject_PictureData.getString("url"));
                                arraylist.add(data_get_set);

                            }
                        } catch (JSONException e1) {
                            // A response with no "data", as for a failed request, ends here and
                            // the list keeps what it had.
                            e1.printStackTrace();
                            Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();
                            lv.removeFooterView(footerView);

                        }
                        // Setting a new adapter sends the list back to the top, so the first
                        // visible position is kept and restored one row further down; with row 15
                        // first visible, the list reopens with row 16 at the top.
                        int currentPosition = lv.getFirstVisiblePosition();
                        Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 2);
                        lv.setAdapter(adapter);
                        lv.setSelectionFromTop(currentPosition+1, 0);
                    }

                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("pretty","0");
        parameters.putString("fields", "category,name,picture{is_silhouette,url}");
        parameters.putString("limit","20");
        parameters.putString("after", after);
        request.setParameters(parameters);
        request.executeAsync();

    }}
    /**
     * The video/mp4 type lets a video player take the URL; when no app handles the intent,
     * startActivity throws and the catch shows "Network Error".
     */
    public void streamFB(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Saves the video as name.mp4 in the FBVidoes folder on external storage through the system
     * DownloadManager, which shows a notification when the download ends; any exception, such as a
     * bad URL, shows "Network Error" instead.
     */
    public void downloadFB(String url, String name) {
        try {
                String downloadDir = Environment.getExternalStorageDirectory() + File.separator
                        + "FBVidoes" + File.separator;

                // mkdir makes only the last folder, the external storage root being already there.
                if (!new File(downloadDir).exists()) {
                    new File(downloadDir).mkdir();
                }
                String uriID = "file://" + downloadDir + "/"
                        + name + ".mp4";

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setDestinationUri(Uri.parse(uriID));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                Toast.makeText(getActivity(), "Downloading!!! Please wait", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean displayInterstitial() {

        if (mInterstitialAd.isLoaded()) {
            return true;
        }
        else
            return false;

    }
    /**
     * Each call builds a new request, with the emulator marked as a test device, and starts
     * loading the next ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private class loadMoreListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    int currentPosition = lv.getFirstVisiblePosition();
                    Page_Show_Adapter adapter = new Page_Show_Adapter(context, arraylist, 2);
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(currentPosition + 1, 0);

                }

            };

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // lastItem equals totalItemCount once the last row, the footer included, is on screen;
        // with rows 14 to 20 of 21 visible, 14 + 7 = 21 calls loadMore once and sets preLast to
        // 21, and only a larger list can reach a new value and call it again.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem) { //to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
                loadMore();
            }

        }

    }

    private void isScrollCompleted() {
    }
    public static final String TAG = Pages_Dashboard.class.getSimpleName();

    private void makeJsonObjectRequest() {

        String urlJsonObj = "http://api.androidhive.info/volley/person_object.json";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonObj, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {

                   String name = response.getString("name");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,
                            "Error: " + e.getMessage(),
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

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
