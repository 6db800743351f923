/*
 * Mutable holder for the marks of one verse. The no-argument constructor plus the setters fill it
 * field by field, and the full constructor fills it in one step. Boxed types let each mark be
 * null, meaning absent, which stays distinct from 0.
 */
package com.example.item;

/**
 * The user data of one Bible verse (bible_verse._id) as backed up and restored; a null field
 * means the verse has no such mark.
 */
public class UpdateRecord {
    private int id;
    private Integer bookmark;
    private Integer highlight;
    private String note;
    /**
     * Dates are Long numbers, unlike the string dates of UpdateCategoryRecord. Each date can be
     * null independently of its mark.
     */
    private Long bookmarkDate;
    private Long highlightDate;
    private Long noteDate;
    private Integer read;

    /**
     * Builds an empty record for the setters to fill; id starts at 0 and every mark starts null.
     */
    public UpdateRecord() {
    }

    public UpdateRecord(int id, Integer bookmark, Integer highlight, String note, Long bookmarkDate,
                        Long highlightDate, Long noteDate, Integer read) {
        this.id = id;
        this.bookmark = bookmark;
        this.highlight = highlight;
        this.note = note;
        this.bookmarkDate = bookmarkDate;
        this.highlightDate = highlightDate;
        this.noteDate = noteDate;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unboxing a null result into an int throws NullPointerException, so check for null before
     * using any boxed getter.
     */
    public Integer getBookmark() {
        return bookmark;
    }

    public void setBookmark(Integer bookmark) {
        this.bookmark = bookmark;
    }

    public Integer getHighlight() {
        return highlight;
    }

    public void setHighlight(Integer highlight) {
        this.highlight = highlight;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getBookmarkDate() {
        return bookmarkDate;
    }

    public void setBookmarkDate(Long bookmarkDate) {
        this.bookmarkDate = bookmarkDate;
    }

    public Long getHighlightDate() {
        return highlightDate;
    }

    public void setHighlightDate(Long highlightDate) {
        this.highlightDate = highlightDate;
    }

    public Long getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(Long noteDate) {
        this.noteDate = noteDate;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }
}
