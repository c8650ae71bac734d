/*
 * Fetches the videos the signed-in user is tagged in from the Graph API path "/me/videos/tagged"
 * and shows them in a ListView through Dashboard_Show_Adapter. onCreateView reads the stored token
 * and user id, builds an AccessToken, sends the first page request and adds a footer row once that
 * page arrives. When the list's last row comes into view, onScroll calls loadMoreVids, which asks
 * for the next page with the saved "after" cursor. Both request callbacks append to the shared
 * arraylist and bind a fresh adapter over it. Tapping a row opens a dialog whose buttons pass the
 * row's source link to streamFB or downloadFB.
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

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videoo extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Log tag used by both request callbacks; its value is the simple name of Pages_Dashboard, not
     * of this class.
     */
    public static final String TAG = Pages_Dashboard.class.getSimpleName();
    Context context;

    /**
     * Loading row shown under the list; it is added in the first-page callback and removed by
     * loadMoreVids when a page comes back empty or fails to parse.
     */
    View footerView;
    boolean isLoading;
    int currentVisibleItemCount;
    int currentScrollState;
    SharedPreferences prefs;
    ListView lv;
    /**
     * Static, so every instance of this fragment shares the most recently read token and user id.
     */
    public static String user_id ,s_token;
    /**
     * Paging cursor from the latest response that had a "paging" object; it stays null until such
     * a response arrives and is sent as the "after" parameter by loadMoreVids.
     */
    String after;


    /**
     * Value of firstVisibleItem + visibleItemCount that last started a load; it starts at 0 and
     * keeps onScroll from requesting the same page twice while the bottom stays in view.
     */
    int preLast;

    /**
     * Rows in display order; both callbacks only append, so a position below arraylist.size() in
     * the list is the same index here.
     */
    ArrayList<GetSet> arraylist = new ArrayList<GetSet>();


    /**
     * Creates a new Pages_Dashboard fragment.
     *
     * @return A new instance of fragment Pages_Dashboard.
     */
    public static Pages_Dashboard newInstance() {
        return new Pages_Dashboard();
    }

    AccessToken accessToken;
    /**
     * Token built in onCreateView and used by both Graph requests.
     */
    AccessToken token;
    DotProgressBar dotProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the SDK is initialised before the AccessToken and
        // GraphRequest built there.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);



        context = getActivity();

        // "o" is the fallback when the token or user id was never stored.
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        s_token = prefs.getString("token", "o");
        user_id = prefs.getString("user_id", "o");

        NativeExpressAdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        //Finally load your request
        adView.loadAd(adRequest);

        Set<String> permissions = AccessToken.getCurrentAccessToken() == null ? null
                : AccessToken.getCurrentAccessToken().getPermissions();
        // Builds a token from the stored token string and user id, with the permissions of the
        // current session, or none when there is no current session.
        token = new AccessToken(s_token, getString(R.string.app_id), user_id, permissions, null, null, null, null);

        lv = view.findViewById(R.id.listViewDasd);
        // Registering the fragment as scroll listener is what drives paging through onScroll.
        lv.setOnScrollListener(Videoo.this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The loading row under the list sits at arraylist.size() and opens nothing.
                if (position >= arraylist.size()) {
                    return;
                }
                // Captured as final so the three dialog buttons can read the tapped row.
                final GetSet data = arraylist.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Select the option");
                    builder.setIcon(R.mipmap.ic_launcher);
                    // The id shown here is the same value downloadFB uses as the file name.
                    builder.setMessage("Save As: \n  " + data.getId());

                    builder.setPositiveButton(

                            "PLAY",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String s_stream =  data.getDownloadLink();
                                    streamFB(s_stream);
                                }
                            });

                    // DOWNLOAD sits on the negative button; the row id becomes the saved file's
                    // name.
                    builder.setNegativeButton("DOWNLOAD",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String s_stream =  data.getDownloadLink();
                                    String iid =  data.getId();
                                    downloadFB(s_stream,iid);


                                }
                            });

                    builder.setNeutralButton(
                            "CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });


                    AlertDialog alert = builder.create();
                    alert.show();
            }
        });

        // Offline, only the toast is shown: no request is sent, so no adapter or footer is set and
        // the list stays empty.
        if(!Network_Connection.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        }else{

            GraphRequest request= GraphRequest.newGraphPathRequest(token, "/me/videos/tagged",
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A failed request has no JSON object, so it is read as an answer without data.
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                            Log.e(Videoo.TAG, "onCompleted: response "+response.getJSONObject() );
                            try {
                                // A missing "data" array, as in the empty object used for a failed
                                // request, throws JSONException; the catch shows a toast, and the
                                // footer and adapter below are still set.
                                JSONArray json_array_data = jsonObject.getJSONArray("data");
                                if (jsonObject.has("paging")) {
                                    JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                    JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                    // Saved so the next loadMoreVids call continues after this
                                    // page.
                                    after = JsonObject_cursor.getString("after");
                                }
                                // Any missing field (from, name, source, picture, created_time)
                                // throws and ends the loop, keeping the items already added.
                                for (int i = 0; i <= json_array_data.length() - 1; i++) {
                                    JSONObject data_obj_ser = json_array_data.getJSONObject(i);
                                    JSONObject JsonObject_from = data_obj_ser.getJSONObject("from");

                                    if (json_array_data.isNull(i)) {
                                        Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();
                                    }
                                    GetSet data = new GetSet();
                                    data.setTitle(JsonObject_from.getString("name"));
                                    data.setId(data_obj_ser.getString("id"));
                                    data.setDownloadLink(data_obj_ser.getString("source"));
                                    data.setPicture(data_obj_ser.getString("picture"));
                                    String sourceUrl =  data_obj_ser.getString("source");
                                    data.setCreated_time(data_obj_ser.getString("created_time"));
                                    arraylist.add(data);
                                    Log.e("aaaaaaa", "" + sourceUrl);

                                }

                            }catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(context, "Videos"+e1, Toast.LENGTH_SHORT).show();
                            }

                            // Inflated with no parent; this callback runs once per view creation,
                            // so the footer is added only here.
                            footerView = inflater.inflate(R.layout.layout, null);

                            lv.addFooterView(footerView);

                            // The adapter wraps arraylist itself, so later pages reach it by
                            // appending and rebinding.
                            Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context,arraylist,1);
                            lv.setAdapter(adapter);
                        }



                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields","source,picture,from,title,created_time");
            request.setParameters(parameters);
            request.executeAsync();

        }
        return view;
    }
    private void loadMoreVids() {

        if(! Network_Connection.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), "Please Connect to Internet Connection", Toast.LENGTH_SHORT).show();
        }else {

            // Same request as the first page, but with the "after" cursor set below.
            GraphRequest request= GraphRequest.newGraphPathRequest(token, "/me/videos/tagged",
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();

                            Log.e(Videoo.TAG, "onCompleted: response "+response.getJSONObject() );
                            try {
                                JSONArray json_array_data = jsonObject.getJSONArray("data");
                                if (jsonObject.has("paging")) {
                                    JSONObject JsonObject_paging = jsonObject.getJSONObject("paging");
                                    JSONObject JsonObject_cursor = JsonObject_paging.getJSONObject("cursors");
                                    after = JsonObject_cursor.getString("after");
                                }
                                // An empty page makes isNull(0) true, because index 0 is out of
                                // range, so the toast shows and the footer row is removed.
                                if (json_array_data.isNull(0)) {
                                    Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();
                                    lv.removeFooterView(footerView);
                                }

                                // Each item is read as in the first-page callback; a missing field
                                // throws and stops the loop after the items already appended.
                                for (int i = 0; i <= json_array_data.length() - 1; i++) {

                                    JSONObject data_obj_ser = json_array_data.getJSONObject(i);
                                    JSONObject JsonObject_from = data_obj_ser.getJSONObject("from");

                                    GetSet data = new GetSet();
                                    data.setTitle(JsonObject_from.getString("name"));
                                    data.setId(data_obj_ser.getString("id"));
                                    data.setDownloadLink(data_obj_ser.getString("source"));
                                    if (data_obj_ser.has("source")) {

                                    } else {
                                        Toast.makeText(context, "No More Videos", Toast.LENGTH_SHORT).show();
                                    }
                                    data.setPicture(data_obj_ser.getString("picture"));
                                    String sourceUrl =  data_obj_ser.getString("source");
                                    data.setCreated_time(data_obj_ser.getString("created_time"));
                                    arraylist.add(data);
                                    Log.e("aaaaaaa", sourceUrl + "");
                                }

                            }catch (JSONException e1) {
                                Log.getStackTraceString(e1);
                                e1.printStackTrace();
                                Toast.makeText(context,"  Video  "+e1, Toast.LENGTH_SHORT).show();
                                // On a parse failure the footer is removed as well, so the list no
                                // longer shows a loading row.
                                lv.removeFooterView(footerView);
                            }

                            // setAdapter below resets the list to the top, so the first visible
                            // position is read first.
                            final int position = lv.getFirstVisiblePosition();

                            Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context,arraylist,1);
                            lv.setAdapter(adapter);
                            // Restores the view one row below where it was; for example, with row
                            // 8 first visible, row 9 is placed at the top.
                            lv.setSelectionFromTop(position + 1 , 0);
                        }

                    });
            Bundle parameters = new Bundle();
            // The cursor is read when the parameters are built, so it is the one saved by the
            // previous response.
            parameters.putString("pretty","0");
            parameters.putString("fields","source,picture,from,title,created_time");
            parameters.putString("after",after);

            request.setParameters(parameters);
            request.executeAsync();
        }

    }


    /**
     * Only checks that json_obj holds a "videos" object with a "data" array, showing a toast if
     * not; nothing is read into arraylist, and a new adapter is then bound over the current rows.
     */
    public void getJsonData(JSONObject json_obj) {

        try {
            JSONObject data_obj = json_obj
                    .getJSONObject("videos");

            data_obj.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"e.printStackTrace()", Toast.LENGTH_SHORT).show();
        }

        Log.e("TAG", "GetJsonData: "+arraylist );
        Dashboard_Show_Adapter adapter = new Dashboard_Show_Adapter(context,arraylist,1);
        lv.setAdapter(adapter);

    }


    /**
     * setDataAndType replaces the URI given to the constructor and adds the video/mp4 type, so
     * only players for that type are offered; any failure, such as no app handling the intent, is
     * caught and shown as "Network Error".
     */
    public void streamFB(String url) {

        try {

            Intent stream = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            stream.setDataAndType(Uri.parse(url), "video/mp4");
            startActivity(stream);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Saves the video under an "FBVidoes" folder in external storage, named after the row id, and
     * hands the transfer to the system DownloadManager, which posts a notification when it ends.
     */
    public void downloadFB(String url, String id) {

        try {

            String folderPath = Environment.getExternalStorageDirectory() + File.separator + "FBVidoes" + File.separator;
            // mkdir creates only the last folder level, which is enough because the storage root
            // already exists.
            if (!new File(folderPath).exists()) {
                new File(folderPath).mkdir();
            }

            // folderPath already ends with a separator, so for id "123" the URI ends in
            // "FBVidoes//123.mp4".
            String fileUri = "file://" + folderPath + "/"+id +".mp4";

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.parse(fileUri));
            // The notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            Toast.makeText(getActivity(), "Downloading!!! Please wait", Toast.LENGTH_SHORT).show();
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stores the state first, since isScrollCompleted reads it.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 5 and visibleItemCount 5 give 10; with totalItemCount 10,
        // counting the footer, the last row is on screen.
        final int lastItem = firstVisibleItem + visibleItemCount;


        if(lastItem == totalItemCount)
        {
            // When the listener is first set with an empty list, all counts are 0, so lastItem
            // equals preLast and no load starts; if the first page and footer fit on screen, the
            // next layout gives a new lastItem and the second page is requested at once.
            if(preLast!=lastItem)
            {
                // to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
                loadMoreVids();
            }
        }
    }

    private void isScrollCompleted() {
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
        }

    }

}
