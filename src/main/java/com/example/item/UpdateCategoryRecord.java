package com.example.item;

/**
 * The user data of one book chapter or sub chapter as backed up and restored; dates are kept as
 * the strings the book tables store, and a null field means no such mark. Sub chapters have no
 * reading plan mark.
 */
public class UpdateCategoryRecord {
    private int id;
    /**
     * Integer rather than int, so null can mean no bookmark.
     */
    private Integer bookmark;
    private String note;
    /**
     * The dates stay strings, unlike UpdateRecord's Long times, because they are copied as the
     * book tables store them.
     */
    private String bookmarkDate;
    private String noteDate;
    private Integer read;

    /**
     * Leaves id 0 and every mark null, to be filled through the setters.
     */
    public UpdateCategoryRecord() {
    }

    /**
     * For sub chapters: read stays null.
     */
    public UpdateCategoryRecord(int id, Integer bookmark, String note, String bookmarkDate, String noteDate) {
        this.id = id;
        this.bookmark = bookmark;
        this.note = note;
        this.bookmarkDate = bookmarkDate;
        this.noteDate = noteDate;
    }

    /**
     * For chapters, which also carry the reading plan mark.
     */
    public UpdateCategoryRecord(int id, Integer bookmark, String note, String bookmarkDate, String noteDate,
                                Integer read) {
        this(id, bookmark, note, bookmarkDate, noteDate);
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getBookmark() {
        return bookmark;
    }

    public void setBookmark(Integer bookmark) {
        this.bookmark = bookmark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBookmarkDate() {
        return bookmarkDate;
    }

    public void setBookmarkDate(String bookmarkDate) {
        this.bookmarkDate = bookmarkDate;
    }

    public String getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }
}
