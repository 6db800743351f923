package com.example.verseofday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.example.db.DataBaseHelper;
import com.example.util.BiblePreferences;

public class Verse_Of_Day extends BroadcastReceiver {

    DataBaseHelper dbHelper;
    String ChapterName, SubCategory, Position, Verse;
    Cursor cursor;
    BiblePreferences preferences;

    public Verse_Of_Day() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dbHelper = new DataBaseHelper(context);
        preferences = BiblePreferences.getInstance();

        cursor = dbHelper.getVerseOfDay();
        cursor.moveToFirst();
        ChapterName = dbHelper.getChapterNameById(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")));
        SubCategory = cursor.getString(cursor.getColumnIndexOrThrow("chapter_num"));
        Position = cursor.getString(cursor.getColumnIndexOrThrow("position"));
        Verse = cursor.getString(cursor.getColumnIndexOrThrow("text"));

        preferences.setVerse_of_day(ChapterName + " " + SubCategory + " : " +  Position + "<br>" + Verse);
        preferences.setVerse_of_chapter(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")));
        preferences.setVerse_of_sub_chapter(Integer.parseInt(SubCategory));
        preferences.setVerse_of_rank(Integer.parseInt(Position));
        preferences.save();
        cursor.close();
    }
}
