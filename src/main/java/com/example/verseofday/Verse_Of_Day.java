/*
 * Picks the verse of the day from the database and stores it in BiblePreferences as display text,
 * together with its chapter id, chapter number and verse position as separate integers.
 */
package com.example.verseofday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.example.db.DataBaseHelper;
import com.example.util.BiblePreferences;

public class Verse_Of_Day extends BroadcastReceiver {

    DataBaseHelper dbHelper;
    String chapterName, chapterNum, position, verse;
    Cursor cursor;
    BiblePreferences preferences;

    public Verse_Of_Day() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dbHelper = new DataBaseHelper(context);
        preferences = BiblePreferences.getInstance();

        cursor = dbHelper.getVerseOfDay();
        // The result of moveToFirst is not checked, so getVerseOfDay must return at least one row
        // or the getters below throw.
        cursor.moveToFirst();
        chapterName = dbHelper.getChapterNameById(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")));
        chapterNum = cursor.getString(cursor.getColumnIndexOrThrow("chapter_num"));
        position = cursor.getString(cursor.getColumnIndexOrThrow("position"));
        verse = cursor.getString(cursor.getColumnIndexOrThrow("text"));

        // Builds an HTML string; for chapter name X, chapter 3 and position 16 this is "X 3 :
        // 16<br>" followed by the verse text.
        preferences.setVerse_of_day(chapterName + " " + chapterNum + " : " +  position + "<br>" + verse);
        preferences.setVerse_of_chapter(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")));
        // chapter_num and position are read as strings and parsed here, so they must hold plain
        // integers or parseInt throws NumberFormatException.
        preferences.setVerse_of_sub_chapter(Integer.parseInt(chapterNum));
        preferences.setVerse_of_rank(Integer.parseInt(position));
        preferences.save();
        cursor.close();
    }
}
