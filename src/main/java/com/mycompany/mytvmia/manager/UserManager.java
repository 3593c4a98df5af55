/*
 * Keeps the access token as a plain string and the user as JSON in the private preferences file
 * "user". Every getInstance call makes a new object over the same file, so values stored by
 * SplashActivity are read later by other screens. Only @Expose fields of User survive the JSON
 * round trip.
 */
package com.mycompany.mytvmia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mycompany.mytvmia.model.User;

/**
 * The logged-in user and the access token, kept in SharedPreferences.
 */
public class UserManager {
    private static final String ACCESS_TOKEN = "accToken";
    private static final String USER = "user";

    private final SharedPreferences preferences;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private UserManager(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static UserManager getInstance(Context context) {
        return new UserManager(context);
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public User getUser() {
        // Gson turns a null string into null, so this gives null until setUser has stored a user.
        return gson.fromJson(preferences.getString(USER, null), User.class);
    }

    public void setUser(User user) {
        preferences.edit().putString(USER, gson.toJson(user)).apply();
    }
}
