/*
 * Every read and write goes through getSharedPreferences, which needs GameActivity.gameActivity
 * and so works only after its onCreate. Saves use commit, which writes synchronously and blocks
 * the caller until the write ends.
 */
package com.minelor.spartanwar.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.DeviceInfo;

/**
 * The game's settings, kept in the preferences file that LocalNotificationService reads too.
 */
public class DataUtils {
    private static final String CONFIG_NAME = "galaxylegend_config";
    public static final String KEY_USER_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";

    public static SharedPreferences getSharedPreferences() {
        return GameActivity.gameActivity.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBooleanValue(String key, boolean value) {
        // commit's success result is discarded, so a failed write goes unreported.
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public static void saveStringValue(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    /**
     * The iOS-style code that the player chose, or else the device's language.
     */
    public static String getGameSetLanguageCode() {
        // A null default tells apart a language never chosen from one that was, so the device's
        // language is used only in the first case.
        String language = getSharedPreferences().getString(KEY_USER_SET_LANGUAGE, null);
        return language != null ? language : DeviceInfo.getLanguage();
    }
}
