/*
 * Event that wraps a BookDialog so a receiver can obtain it through getBookDialog.
 */
package com.example.event;

import com.example.dialog.BookDialog;

public class CreateDialogEvent{
    private BookDialog bookDialog;
    public CreateDialogEvent(BookDialog bookDialog) {
        this.bookDialog=bookDialog;
    }

    public BookDialog getBookDialog() {
        return bookDialog;
    }
}
