/*
 * Gives out one lazily created shared instance whose prepareText returns a copy of the given text
 * without reading the preferences.
 */
package com.example.util;

public class SettingsTextUtil {

    private static SettingsTextUtil INSTANCE;
    private final String RED_COLOR = "#bf360c";
    public static SettingsTextUtil getInstance(){
        if (INSTANCE == null)
            synchronized (SettingsTextUtil.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (INSTANCE == null)
                    INSTANCE = new SettingsTextUtil();
            }
        return INSTANCE;
    }

    public SettingsTextUtil(){

    }

    public String prepareText(BiblePreferences preferences, String text){
        return new String(text);
    }

}
