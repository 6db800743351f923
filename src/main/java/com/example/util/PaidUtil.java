package com.example.util;

import java.util.ArrayList;

public class PaidUtil {

    public static final String CHAPTER_SKU = "pelmefen.godnames.xxxxxx";
    public static final ArrayList<String> PAID_CHAPTER = new ArrayList<String>() {{
        //you can remove this line(below) if you don't want to see any chapters when the user clicked the Paid feature and not purchased
        add("0");
    }};// the payed BibleChapters id

    /**
     * Matches by string equality against PAID_CHAPTER, so the id "0" counts as paid.
     */
    public static boolean isChapterIsPaid(String id){
        return (PAID_CHAPTER.contains(id) ? true : false);
    }
}
