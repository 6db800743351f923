package com.example.util;

import com.example.item.BookUrl;

public class UrlUtil {
    private final static String CHAPTER = "activity-run://aah?book=";
    private final static String CHAPTER_NUM = "&chapter=";
    private final static String POSITIONS = "&verse=";
    private final static String RWORD = "&word=";
    private final static String SEPARATOR = ",";


    public static BookUrl convertUrl(String url) {
        BookUrl bookUrl = new BookUrl();


        // All four keys must appear in this order, or indexOf gives -1 and substring throws; for
        // book=3&chapter=5&verse=1,2&word=x the result is 3, 5, [1, 2], x.
        bookUrl.setChapter(url.substring(CHAPTER.length(), url.indexOf(CHAPTER_NUM)));
        bookUrl.setChapterNum(url.substring(url.indexOf(CHAPTER_NUM)+ CHAPTER_NUM.length(), url.indexOf(POSITIONS)));
        bookUrl.setPositions(url.substring(url.indexOf(POSITIONS)+ POSITIONS.length(), url.indexOf(RWORD)).split(SEPARATOR));
        bookUrl.setRword(url.substring(url.indexOf(RWORD)+ RWORD.length()));

        return bookUrl;
    }

}
