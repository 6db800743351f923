/*
 * Builds shareable text for selected verses: a heading with the chapter name, the chapter number
 * and a compact verse range, then each selected verse on its own line as [n] followed by its text,
 * with the HTML converted to plain text by string concatenation.
 */
package com.example.util;

import android.content.Context;
import android.text.Html;

import com.example.db.DataBaseHelper;

import java.util.TreeSet;

public class ShareTextUtil {
    public static String prepareText(Context context, TreeSet<Integer> lstPositionsSelected, int chapterId, int chapterNum){
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        Integer[] array = lstPositionsSelected.toArray(new Integer[0]);
        String positions = "";

        //prepare the positions;
        if (array.length > 0) {
            // started marks an open run of consecutive positions; for example, [1,2,3,5,7,8] gives
            // 1-3,5,7-8.
            boolean started = false;
            positions = positions + array[0];

            for (int i = 1; i < array.length; i++){
                if (array[i - 1] + 1 != array[i]){
                    if (started){
                        positions = positions + "-" + array[i - 1] + "," + array[i];
                        started = false;
                    } else {
                        positions = positions + "," + array[i];
                    }
                } else {
                    // A run that reaches the last element is closed here, because no later break
                    // will write its end.
                    if (i + 1 == array.length){
                        positions = positions + "-" + array[i];
                    } else {
                        started = true;
                    }
                }
            }
        }

        // With no positions selected, the heading has no colon and no verse lines follow.
        String text = dbHelper.getChapterNameById(chapterId) + " " + chapterNum + (array.length > 0 ? ":" + positions : "");

        for (Integer pos : lstPositionsSelected)
            text = text + "\n" + "[" + pos + "]" + Html.fromHtml(dbHelper.getText(chapterId, chapterNum, pos));

        return text;
    }


}
