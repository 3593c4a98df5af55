/*
 * Keeps two settings in the private preferences file "settings": the country code as a plain
 * string and the selected category as JSON. getInstance builds a new object on every call, but all
 * of them read and write the same file, so a value set through one instance is seen by the next.
 * Writes use apply, which updates the values in memory at once and saves them to disk in the
 * background.
 */
package com.mycompany.mytvmia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mycompany.mytvmia.model.SelectedCategory;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class ApplicationSettingsManager {
    private static final String COUNTRY_CODE = "countryCode";
    private static final String SELECTED_CATEGORY = "selectedCategory";

    private final SharedPreferences preferences;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private ApplicationSettingsManager(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static ApplicationSettingsManager getInstance(Context context) {
        return new ApplicationSettingsManager(context);
    }

    public String getCountryCode() {
        return preferences.getString(COUNTRY_CODE, null);
    }

    public void setCountryCode(String countryCode) {
        // Per SharedPreferences, storing null removes the key, so getCountryCode then gives null
        // again; CatsActivityTest relies on this to clear the code.
        preferences.edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    /**
     * Null while none is stored.
     */
    public SelectedCategory getSelectedCategory() {
        return gson.fromJson(preferences.getString(SELECTED_CATEGORY, null), SelectedCategory.class);
    }

    public void setSelectedCategory(SelectedCategory selectedCategory) {
        // Replaces the whole stored object, because Gson serialises it to a single JSON string.
        preferences.edit().putString(SELECTED_CATEGORY, gson.toJson(selectedCategory)).apply();
    }
}
