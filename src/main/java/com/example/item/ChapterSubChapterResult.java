package com.example.item;

/**
 * A Bible chapter named by its book (chapter), its number in the book (subChapter) and the book
 * title. The third value is what the query that made it carries: the book id again, or the
 * reading plan mark.
 */
public class ChapterSubChapterResult {
    private int chapter;
    private int subChapter;
    private int result;
    private String title;

    /**
     * Argument order is book, chapter number, the third value, then the title.
     */
    public ChapterSubChapterResult(int chapter, int subChapter, int result, String title) {
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.result = result;
        this.title = title;
    }

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    /**
     * MainActivity joins it with getSubChapter to make page titles like "Book N".
     */
    public String getTitle() {
        return title;
    }
}
