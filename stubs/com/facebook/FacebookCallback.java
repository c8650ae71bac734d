/*
 * Stand-in for the Facebook SDK's FacebookCallback: how a sign-in ends.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(FacebookException error);
}
