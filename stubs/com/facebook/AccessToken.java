/*
 * Stand-in for the Facebook SDK's AccessToken: a token string, its user and its permissions, and
 * the token of the signed-in user, kept in memory.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only the token, user and permissions; unlike the SDK, which rejects an empty token,
 * application id or user id, it checks nothing.
 */
public final class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       Object accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
