package com.example.item;

/**
 * A Bible verse listed as a bookmark, note or highlight: categoryId is the book (chapter_id),
 * subcategoryId the chapter (chapter_num), title the verse text and date the time it was marked.
 */
public class BookMarkItem {
    /**
     * A plain holder with no checks: ints stay 0 and strings null until set.
     */
    private int categoryId;
    private int subcategoryId;
    private String title;
    private int position;
    /**
     * A long, the type DateFormatUtil.getBookmarkTime takes.
     */
    private long date;
    private String chapterName;
    private String note;
    /**
     * An int colour value, 0 until set.
     */
    private int color;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
