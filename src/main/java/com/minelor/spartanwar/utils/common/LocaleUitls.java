/*
 * Maps language codes between the short codes that CommonUtils.setLocale passes in, the
 * region-tagged codes it stores, plain two-letter codes and Locale objects. Each mapping is a
 * chain of exact string comparisons ending in a fallback, so an unknown code gives a default
 * instead of an error. A null argument throws, because each method calls a method on it.
 */
package com.minelor.spartanwar.utils.common;

import androidx.core.R;

import com.minelor.spartanwar.GameActivity;

import java.util.Locale;

public class LocaleUitls {

    /**
     * The comparisons are case-sensitive, and anything not matched becomes "en". For example, "sp"
     * gives "es", while "SP" or "xx" gives "en".
     */
    public static String getIOSLanguageCodeFromLua(String language) {
        String code = "en";
        if (language.equals("cn"))
            code = "zh_Hans";
        else if (language.equals("zh"))
            code = "zh_Hant";
        else if (language.equals("jp"))
            code = "ja";
        else if (language.equals("ger"))
            code = "de";
        else if (language.equals("fr"))
            code = "fr";
        else if (language.equals("kr"))
            code = "ko";
        else if (language.equals("it"))
            code = "it";
        else if (language.equals("po"))
            code = "pt";
        else if (language.equals("sp"))
            code = "es";
        else if (language.equals("ru"))
            code = "ru";
        return code;
    }

    /**
     * Both Chinese variants collapse to "zh", so this cannot be reversed; every other code is
     * returned unchanged, so "ja" stays "ja".
     */
    public static String getJavaLanguageCodeFromIOS(String language) {
        String code = language;
        if (language.equals("zh_Hans")) {
            code = "zh";
        } else if (language.equals("zh_Hant")) {
            code = "zh";
        }
        return code;
    }

    /**
     * "zh" in any letter case is replaced by the app's language string resource; every other code
     * passes through unchanged.
     */
    public static String getIOSLanguageCodeFromJava(String language) {
        String code = language;
        if (language.compareToIgnoreCase("zh") == 0) {
            code = GameActivity.gameActivity.getString(R.string.language);
        }
        return code;
    }

    /**
     * Anything not matched gives Locale.US. Portuguese, Spanish and Russian are built from the
     * language alone, so those locales carry no country.
     */
    public static Locale getLocaleByIOSLanguageCode(String language) {
        Locale locale = Locale.US;
        if (language.equals("zh_Hans"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("zh_Hant"))
            locale = Locale.TRADITIONAL_CHINESE;
        else if (language.equals("ja"))
            locale = Locale.JAPAN;
        else if (language.equals("de"))
            locale = Locale.GERMANY;
        else if (language.equals("fr"))
            locale = Locale.FRANCE;
        else if (language.equals("ko"))
            locale = Locale.KOREA;
        else if (language.equals("it"))
            locale = Locale.ITALY;
        else if (language.equals("pt"))
            locale = new Locale("pt");
        else if (language.equals("es"))
            locale = new Locale("es");
        else if (language.equals("ru"))
            locale = new Locale("ru");
        else
            locale = Locale.US;
        return locale;
    }

    private final static boolean DEBUG = false;
    private final static String TAG = "LocaleUitls";
}
