package com.example.item;

/**
 * An entry of the Bible contents: a book (id, mode: 1 Old, 2 New, 3 other), one of its chapters
 * (num) or one of a chapter's verses; title is what the list shows.
 */
public class ChapterItem {
    /**
     * For chapter and verse entries too, id stays the book: SubChapterFragment passes it on as the
     * book.
     */
    private int id;
    private int num;
    private int mode;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
