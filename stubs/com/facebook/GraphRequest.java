/*
 * Stand-in for the Facebook SDK's GraphRequest: an HTTP GET of <graph URL>/<path> with the
 * parameters and the access token, sent off the main thread, its answer handed to the callback
 * on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Unlike the SDK, executeAsync returns nothing, the URL carries no API version, only String
 * parameters are sent, and a failed connection or an answer that is not JSON yields a response
 * whose JSON object is null, with no error attached.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(fetch());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        try {
            StringBuilder url = new StringBuilder(FacebookSdk.getGraphUrl()).append(graphPath).append('?');
            for (String key : parameters.keySet()) {
                String value = parameters.getString(key);
                if (value != null) {
                    url.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
            if (accessToken != null) {
                url.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
