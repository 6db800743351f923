package com.example.event;

/**
 * Identifies a list row either by chapter and subChapter or by uniqueId; the fields the chosen
 * constructor does not set stay at 0.
 */
public class UpdateListEvent {
    protected int position;
    protected int chapter;
    protected int subChapter;
    protected int uniqueId;

    public UpdateListEvent(int position, int chapter, int subChapter) {
        this.position = position;
        this.chapter = chapter;
        this.subChapter = subChapter;
    }

    public UpdateListEvent(int position, int uniqueId) {
        this.position = position;
        this.uniqueId = uniqueId;
    }

    public int getUniqueId() {
        return uniqueId;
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
