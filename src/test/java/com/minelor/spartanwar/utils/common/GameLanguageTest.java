/*
 * Checks language handling: mapping between the Lua codes, iOS-style codes, Java codes and Locale,
 * and the persistence of the player's choice. setLocale stores an iOS-style code in shared
 * preferences, and that stored code decides the locale of the next activity that starts.
 */
package com.minelor.spartanwar.utils.common;

import static org.junit.Assert.assertEquals;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.data.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameLanguageTest {
    private static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Reads the raw preference, which is null if nothing was ever stored.
     */
    private static String stored() {
        return DataUtils.getSharedPreferences().getString(DataUtils.KEY_USER_SET_LANGUAGE, null);
    }

    @Test
    public void chosenLanguageAppliesAtTheNextStart() {
        start();
        // "ger" is stored as "de", and a freshly started activity must come up with
        // Locale.GERMANY.
        CommonUtils.setLocale("ger");
        assertEquals("de", stored());
        assertEquals(Locale.GERMANY, start().getResources().getConfiguration().getLocales().get(0));
        // An unknown Lua code is stored as "en".
        CommonUtils.setLocale("xx");
        assertEquals("en", stored());
    }

    @Test
    public void mappingsSendUnknownCodesToEnglish() {
        // The three arrays are parallel by index; both "xx" and the empty string fall back to "en"
        // and Locale.US.
        String[] lua = {"cn", "zh", "jp", "ger", "fr", "kr", "it", "po", "sp", "ru", "xx", ""};
        String[] ios = {"zh_Hans", "zh_Hant", "ja", "de", "fr", "ko", "it", "pt", "es", "ru", "en", "en"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN, Locale.GERMANY,
                Locale.FRANCE, Locale.KOREA, Locale.ITALY, new Locale("pt"), new Locale("es"), new Locale("ru"),
                Locale.US, Locale.US};
        for (int i = 0; i < lua.length; i++) {
            assertEquals(ios[i], LocaleUitls.getIOSLanguageCodeFromLua(lua[i]));
            assertEquals(locales[i], LocaleUitls.getLocaleByIOSLanguageCode(ios[i]));
        }
        // Both Chinese variants collapse to the Java code "zh".
        assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hans"));
        assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hant"));
        assertEquals("ko", LocaleUitls.getJavaLanguageCodeFromIOS("ko"));
        assertEquals("ja", LocaleUitls.getIOSLanguageCodeFromJava("ja"));
    }
}
