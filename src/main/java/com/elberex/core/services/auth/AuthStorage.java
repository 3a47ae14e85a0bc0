/*
 * Wraps a private preferences file named auth_storage. Getters read the tokens and return null
 * when none is stored. Setters write them with apply, which updates memory at once and the disk in
 * the background.
 */
package com.elberex.core.services.auth;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The session's tokens (access and refresh) and the update flag, kept in the app's preferences.
 * Java, so that Kotlin callers may use both {@code accessToken} and {@code getAccessToken()}.
 */
@Singleton
public class AuthStorage {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String FIRST_START_AFTER_UPDATE = "first_start_after_update";

    private final SharedPreferences preferences;

    @Inject
    public AuthStorage(Context context) {
        // Every AuthStorage reads the same auth_storage file, so tokens written through one are
        // seen by all.
        preferences = context.getSharedPreferences("auth_storage", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        // The null default stands for no stored token, which ElberexAuthenticator treats as having
        // no session.
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        // Passing null removes the stored token, so getAccessToken then returns null.
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    /** Set once a new app version has been installed, for the first start after it. */
    public void setFirstStartAfterUpdate(boolean firstStartAfterUpdate) {
        preferences.edit().putBoolean(FIRST_START_AFTER_UPDATE, firstStartAfterUpdate).apply();
    }
}
