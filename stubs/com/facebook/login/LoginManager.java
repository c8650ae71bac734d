/*
 * Stand-in for the Facebook SDK's LoginManager. It shows no dialog: it asks the Graph stand-in at
 * <graph URL>/oauth/access_token for a token of its user, makes that token the current one and
 * reports success, or reports an error when no token comes back.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        GraphRequest request = GraphRequest.newGraphPathRequest(null, "/oauth/access_token", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject answer = response.getJSONObject();
                if (answer == null || !answer.has("access_token")) {
                    callback.onError(new FacebookException("Sign-in failed: " + answer));
                    return;
                }
                AccessToken token = new AccessToken(answer.optString("access_token"), null,
                        answer.optString("user_id"), permissions, null, null, null, null);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("scope", TextUtils.join(",", permissions));
        request.setParameters(parameters);
        request.executeAsync();
    }
}
