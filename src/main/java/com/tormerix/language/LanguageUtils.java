/*
 * Singleton holding one flag, set by init from the first locale of the device configuration;
 * getLanguageString returns the zh or en text according to that flag. Until init runs, the flag
 * stays false and English is returned.
 */
package com.tormerix.language;

import android.content.Context;

import java.util.Locale;

/**
 * Picks the Chinese or the English text of a message by the device's language.
 */
public class LanguageUtils {
    private static LanguageUtils instance;
    private boolean chinese = false;

    private LanguageUtils() {
    }

    public static synchronized LanguageUtils getInstanse() {
        if (instance == null) {
            instance = new LanguageUtils();
        }
        return instance;
    }

    public void init(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        chinese = locale != null && "zh".equals(locale.getLanguage());
    }

    public String getLanguageString(String zh, String en) {
        return chinese ? zh : en;
    }
}
