package com.example.util;

import android.app.Application;

import com.example.db.DataBaseHelper;

import java.io.IOException;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BiblePreferences.getInstance().init(this);
        // Copies the database asset on the first start, before any screen or receiver reads it.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        try {
            dataBaseHelper.createDataBase();
        } catch (IOException e) {
            // A failed copy stops the app from starting, so no later read runs without the
            // database.
            throw new RuntimeException(e);
        }
        dataBaseHelper.close();
    }
}
