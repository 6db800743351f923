package com.example.util;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BiblePreferences.getInstance().init(this);
    }
}
