/*
 * Holds one book table row as strings exactly as read, with no parsing or checks. isBookMark, note
 * and readingPlan have setters only, so values stored in them cannot be read back through this
 * class.
 */
package com.example.item;

/**
 * One row of the book's Chapter or SubChapter table. For a sub chapter, isSubChapter holds its
 * parent chapter's id; for a chapter it is "0" or "1" as stored.
 */
public class ItemChapter {
    private String id;
    private String title;
    private String content;
    private String isSubChapter;
    private String isBookMark;
    private String note;
    private String bookmarkdate;
    private String notedate;
    private String readingPlan;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * For a sub chapter this returns the parent chapter's id rather than a flag, so callers should
     * compare it as a string and not treat it as a boolean.
     */
    public String getisSubChapter() {
        return isSubChapter;
    }

    public void setisSubChapter(String isSubChapter) {
        this.isSubChapter = isSubChapter;
    }

    public void setisBookMark(String isBookMark) {
        this.isBookMark = isBookMark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored date string as it is, without parsing it; the same holds for getNotedate.
     */
    public String getBookmarkdate() {
        return bookmarkdate;
    }

    public void setBookmarkdate(String bookmarkdate) {
        this.bookmarkdate = bookmarkdate;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public void setReadingPlan(String readingPlan) {
        this.readingPlan = readingPlan;
    }
}
