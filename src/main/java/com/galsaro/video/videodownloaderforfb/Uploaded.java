/*
 * A fragment that lists the signed-in user's uploaded videos from "/me/videos/uploaded", with an
 * ad header row above the list, further pages loaded on scroll, and a play or download dialog for
 * each row. onCreate initializes the Facebook SDK and MobileAds; onCreateView then asks for
 * external storage write permission on Android 6.0 and later, builds an AccessToken from the token
 * stored in "MyPrefs" plus the current login's permissions, and fires the first request. Both
 * request callbacks append to the shared arraylist and rebuild the adapter; onScroll triggers
 * loadMoreVids when the bottom row shows, and loadMoreVids sends the "after" cursor the previous
 * response left.
 */
package com.galsaro.video.videodownloaderforfb;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploaded extends Fragment implements AbsListView.OnScrollListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    Context context;

    SharedPreferences prefs;
    /**
     * Static, so shared by every instance of this fragment; onCreateView overwrites both with the
     * stored values, or the literal "o" when none is stored.
     */
    public static String s_token, user_id;
    /**
     * Every row loaded so far, in response order; both request callbacks append to it and every
     * adapter is built over it.
     */
    ArrayList<GetSet> arraylist = new ArrayList<>();
    ListView lv;
    int currentScrollState, currentVisibleItemCount;
    /**
     * Cursor from the latest response that had a "paging" object; a response without one leaves
     * the previous value in place.
     */
    String after;
    /**
     * The lastItem value that last triggered loadMoreVids, so the same bottom position doesn't
     * load twice.
     */
    int preLast;
    boolean isLoading;
    AccessToken token;
    View footerView, headerView;
    AdmobExpressAdapterWrapper adapterWrapper;
    DotProgressBar dotProgressBar;
    AccessToken accessToken;


    public static Pages_Dashboard newInstance() {

        return new Pages_Dashboard();
    }

    /**
     * Built from Pages_Dashboard's simple name, so this fragment's log lines carry that tag.
     */
    public static final String TAG = Pages_Dashboard.class.getSimpleName();


    /**
     * Runs before onCreateView, so the SDK and ads are initialized before the token is built and
     * the ad views load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        MobileAds.initialize(getActivity(), getString(R.string.test_admob_app_id));
    }

    /**
     * Replaced by the first response's adapter; loadMoreVids builds a local adapter instead, so
     * this field keeps referring to the first-page one.
     */
    Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter();


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        context = getActivity();

        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        s_token = prefs.getString("token", "o");
        user_id = prefs.getString("user_id", "o");

        // Only API 23 and later grant this at run time; the request goes through the activity with
        // request code 1, and the list loads whether or not it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");

            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");


        }

        NativeExpressAdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // getCurrentAccessToken returns null without a current Facebook login; the stored token then
        // goes with no permissions.
        Set<String> permissions = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();

        // Only the stored token string, the app id, the stored user id and those permissions are
        // set; the remaining arguments are null.
        token = new AccessToken(
                s_token,
                getString(R.string.app_id),
                user_id,
                permissions,
                null,
                null,
                null,
                null

        );


        lv = view.findViewById(R.id.listViewDasd);
        // The header is added before any adapter is set, and it shifts every list position by
        // getHeaderViewsCount, which the click handler subtracts.
        headerView = inflater.inflate(R.layout.native_adds, null);
        lv.addHeaderView(headerView);
        lv.setOnScrollListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // list positions include the header view
                int index = position - lv.getHeaderViewsCount();
                if (index < 0 || index >= arraylist.size()) {
                    return;
                }

                // Captured as final so the dialog buttons, which run after this method has
                // returned, act on the row that was tapped.
                final GetSet data = arraylist.get(index);

                final AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

                alertbox.setTitle("Select the option");

                alertbox.setIcon(R.mipmap.ic_launcher);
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

        // With no network no request is made and the list gets no adapter; nothing retries later.
        if (!Network_Connection.checkNetwork(getActivity())) {

            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            /* make the API call */

            GraphRequest request = GraphRequest.newGraphPathRequest(token,

                    "/me/videos/uploaded",

                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {

                            // A failed request has no JSON object, so it is read as an answer without data.
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                            Log.e(TAG, "onCompleted: response " + response.getJSONObject());


                            try {
                                // Unlike paging, which is optional here, "data" is required;
                                // without it the loop is skipped and the error text is shown.
                                JSONArray arrayOfData = jsonObject.getJSONArray("data");

                                if (jsonObject.has("paging")) {

                                    JSONObject Jsonobj_paging = jsonObject.getJSONObject("paging");
                                    JSONObject JsonObj_cursor = Jsonobj_paging.getJSONObject("cursors");
                                    after = JsonObj_cursor.getString("after");

                                }

                                // Runs length times, the same as i < length; an empty array adds
                                // nothing.
                                for (int i = 0; i <= arrayOfData.length() - 1; i++) {


                                    JSONObject data_obj_ser = arrayOfData.getJSONObject(i);
                                    // Each video must have a "from" object with a "name", plus id,
                                    // source, picture and created_time; a missing field throws and
                                    // ends the loop, keeping the rows added before it.
                                    JSONObject from_obj_ser = data_obj_ser.getJSONObject("from");

                                    if (arrayOfData.isNull(i)) {

                                        Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();

                                    }

                                    GetSet data = new GetSet();
                                    // The row title is the uploader's name from "from", not the
                                    // video's own title field.
                                    data.setTitle(from_obj_ser.getString("name"));
                                    data.setId(data_obj_ser.getString("id"));
                                    data.setDownloadLink(data_obj_ser.getString("source"));
                                    data.setPicture(data_obj_ser.getString("picture"));

                                    String sourceUrl = data_obj_ser.getString("source");

                                    data.setCreated_time(data_obj_ser.getString("created_time"));

                                    arraylist.add(data);

                                    Log.e("aaaaaaa", sourceUrl + "");

                                }

                            } catch (JSONException e1) {

                                e1.printStackTrace();

                                // The toast text includes the exception's message.
                                Toast.makeText(context, "Videos" + e1, Toast.LENGTH_SHORT).show();

                            }

                            // Uses the inflater passed to onCreateView, captured as final for this
                            // callback; the footer is added after each first-page response, before
                            // setAdapter.
                            footerView = inflater.inflate(R.layout.layout, null);

                            lv.addFooterView(footerView);

                            // Assigns the field, unlike loadMoreVids; the third argument is passed
                            // through unchanged.
                            adapter = new Dashboard_Show_Adapter(context, arraylist, 1);

                            lv.setAdapter(adapter);


                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "source,picture,from,title,created_time");
            request.setParameters(parameters);

            // The callback runs later, so the view is returned before any rows exist.
            request.executeAsync();

        }

        return view;

    }


    /**
     * Fetches the next page with the same fields plus "pretty" set to "0" and the saved "after"
     * cursor. On an empty page or a parse failure it removes the loading footer; either way it
     * then rebuilds the adapter and restores the scroll place.
     */
    private void loadMoreVids() {

        if (!Network_Connection.checkNetwork(getActivity())) {

            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            /* make the API call */

            GraphRequest request = GraphRequest.newGraphPathRequest(token,

                    "/me/videos/uploaded",

                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {

                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                            Log.e(TAG, "onCompleted: response " + response.getJSONObject());


                            try {
                                JSONArray arrayOfData = jsonObject.getJSONArray("data");

                                if (jsonObject.has("paging")) {

                                    JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                    JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                    after = JsonObject_cursor.getString("after");

                                }
                                // isNull is true both for a null first element and for an empty
                                // array, where index 0 is out of range, so an empty page shows "No
                                // Videos" and drops the footer; the loop below then runs zero
                                // times.
                                if (arrayOfData.isNull(0)) {

                                    Toast.makeText(context, "No Videos", Toast.LENGTH_SHORT).show();

                                    lv.removeFooterView(footerView);

                                }


                                for (int i = 0; i <= arrayOfData.length() - 1; i++) {


                                    JSONObject data_obj_ser = arrayOfData.getJSONObject(i);
                                    JSONObject from_obj_ser = data_obj_ser.getJSONObject("from");

                                    GetSet data = new GetSet();
                                    data.setTitle(from_obj_ser.getString("name"));
                                    data.setId(data_obj_ser.getString("id"));
                                    data.setDownloadLink(data_obj_ser.getString("source"));
                                    if (!data_obj_ser.has("source")) {

                                        Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();

                                    }

                                    data.setPicture(data_obj_ser.getString("picture"));

                                    String sourceUrl = data_obj_ser.getString("source");

                                    data.setCreated_time(data_obj_ser.getString("created_time"));

                                    arraylist.add(data);

                                    Log.e("aaaaaaa", (sourceUrl + ""));

                                }


                            } catch (JSONException e1) {

                                e1.printStackTrace();
                                Log.getStackTraceString(e1);
                                Toast.makeText(context, ("  Video  " + e1), Toast.LENGTH_SHORT).show();
                                lv.removeFooterView(footerView);

                            }

                            // Read before setAdapter, which puts the list back at its top, so the
                            // place can be restored afterwards.
                            int position = lv.getFirstVisiblePosition();

                            Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 1);
                            lv.setAdapter(adapter);

                            // Positions here count the header row too; if position 12 was first
                            // visible, position 13 is put at the top edge.
                            lv.setSelectionFromTop(1 + position, 0);


                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "source,picture,from,title,created_time");
            // Whatever cursor the last paged response left; if none has set it yet, null goes into
            // the bundle.
            parameters.putString("after", after);
            request.setParameters(parameters);

            request.executeAsync();

        }

    }


    /**
     * Requires json_obj to hold a "videos" object with a "data" array but keeps nothing from it;
     * whatever the outcome, it rebinds the list to a fresh adapter over the current arraylist.
     */
    public void getJsonData(JSONObject json_obj) {

        try {
            JSONObject jobject_obj_videos = json_obj.getJSONObject("videos");
            jobject_obj_videos.getJSONArray("data");

        } catch (JSONException e) {
            e.printStackTrace();

            Toast.makeText(getActivity(), "e.printStackTrace()", Toast.LENGTH_SHORT).show();
        }

        Log.e("TAG", "GetJsonData: " + arraylist);
        Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context, arraylist, 1);
        lv.setAdapter(adapter);

    }


    /**
     * Asks another app to play the link as "video/mp4"; if no installed app handles it,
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
     * Hands the download to the system DownloadManager, which fetches the file and shows a
     * notification while it runs. The file goes to "FBVidoes" in the external storage root, named
     * after the video id plus ".mp4", so the same video always maps to the same path.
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

            //create download

            String destUri = "file://" + folderpath + "/" + fileName + ".mp4";

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(Uri.parse(destUri));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Goes through getActivity(), so it needs the fragment to be attached when the button
            // is pressed.
            DownloadManager mgr = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            mgr.enqueue(request);

            Toast.makeText(getActivity(), "Downloading!!! Please wait", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the play path, the toast includes the exception text.
            Toast.makeText(getActivity(), "Network Error " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        currentScrollState = scrollState;
        isScrollCompleted();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The total counts the header and footer rows too. Example: header, 20 rows and footer
        // make 22; firstVisibleItem 15 with 7 visible gives lastItem 22, which equals the total,
        // so the next page loads once and preLast becomes 22.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs when the first result is granted; a denial is neither logged nor handled, and
        // downloads are still attempted later.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);

        }
    }


}
