package com.example.event;

/**
 * Identifies a list row either by chapter and subChapter or by unicId; the fields the chosen
 * constructor does not set stay at 0.
 */
public class UpdateListEvent {
    protected int position;
    protected int chapter;
    protected int subChapter;
    protected int unicId;

    public UpdateListEvent(int position, int chapter, int subChapter) {
        this.position = position;
        this.chapter = chapter;
        this.subChapter = subChapter;
    }

    public UpdateListEvent(int position, int unicId) {
        this.position = position;
        this.unicId = unicId;
    }

    public int getUnicId() {
        return unicId;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public int getChapter() {
        return chapter;
    }

    public int getPosition() {
        return position;
    }
}
