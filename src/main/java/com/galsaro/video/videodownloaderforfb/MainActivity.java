/*
 * Registers a Facebook login callback first, then on a fresh start asks showSection for the first
 * section. Without a current access token, showSection starts a read-permission login instead; the
 * success callback stores the token and user id in MyPrefs and calls showSection(0) again.
 * Sections are fragments kept by tag in the support FragmentManager, and menu item ids equal their
 * SECTIONS index, so onOptionsItemSelected passes the id straight through. onActivityResult
 * forwards the login result to the CallbackManager; without that forwarding neither login callback
 * would run.
 */
package com.galsaro.video.videodownloaderforfb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * The launcher: signs the user in with Facebook, keeps the token and user id in "MyPrefs" for the
 * screens, and shows one of the six sections, chosen from the options menu.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Each index matches the fragment array in showSection and the menu item id, and each title
     * doubles as its fragment's tag.
     */
    static final String[] SECTIONS = {"Liked Pages", "Groups", "Tagged Videos", "Uploaded Videos", "Feed Videos", "Funny Videos"};
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before CallbackManager and LoginManager are used, since those need an
        // initialised SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // apply writes to disk in the background, but the in-memory preferences already
                // hold both values by the time showSection runs.
                getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                        .putString("token", loginResult.getAccessToken().getToken())
                        .putString("user_id", loginResult.getAccessToken().getUserId())
                        .apply();
                showSection(0);
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs only on a fresh start: after recreation the FragmentManager restores the section
        // fragments itself.
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    /** Shows a section; without a signed-in user it signs in first, and the first section follows. */
    void showSection(int section) {
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("user_likes", "user_managed_groups", "user_videos", "user_posts"));
            return;
        }
        // Sections are hidden, not removed, so a section's answers still find it attached.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment shown : manager.getFragments()) {
            transaction.hide(shown);
        }
        // Fragments are reused by tag: choosing Groups twice adds one Groups_Dashboard the first
        // time and only shows it the second time.
        Fragment fragment = manager.findFragmentByTag(SECTIONS[section]);
        if (fragment == null) {
            // Only the chosen entry is added; the other five new instances are dropped unused.
            Fragment[] fragments = {new Pages_Dashboard(), new Groups_Dashboard(), new Videoo(),
                    new Uploaded(), new timeline(), new Funny_Dashboard()};
            transaction.add(android.R.id.content, fragments[section], SECTIONS[section]);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        setTitle(SECTIONS[section]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SECTIONS.length; i++) {
            menu.add(Menu.NONE, i, i, SECTIONS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showSection(item.getItemId());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
