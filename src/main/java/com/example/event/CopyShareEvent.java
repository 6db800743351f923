/*
 * Event for one list row that carries text to copy or share, a flag read through isCopyShare, and
 * the row's position and chapter.
 */
package com.example.event;

public class CopyShareEvent extends UpdateListEvent {
    private boolean isCopyShare;
    private String text;

    public CopyShareEvent(boolean isCopyShare, String text, int position, int chapter, int subChapter) {
        super(position, chapter, subChapter);
        this.isCopyShare = isCopyShare;
        this.text = text;
    }

    public boolean isCopyShare() {
        return isCopyShare;
    }

    public String getText() {
        return text;
    }
}
