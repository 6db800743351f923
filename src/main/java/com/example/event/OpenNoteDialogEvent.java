/*
 * Event that names a row by position and chapter, plus a separate itemPosition read by whoever
 * opens the note dialog.
 */
package com.example.event;

public class OpenNoteDialogEvent extends UpdateListEvent {

    private int itemPosition;

    public OpenNoteDialogEvent(int itemPosition,int position, int chapter, int subChapter) {
        super(position, chapter, subChapter);
        this.itemPosition=itemPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
