/*
 * A dialog for viewing and editing the note on one verse, located by chapter, subChapter and
 * pagePosition. The constructor stores that location and opens a DataBaseHelper. onCreate fills
 * the screen with the layout, sets the title, and fills the editor with any stored note. The
 * dialog never writes to the database itself. Delete and done hand the work to the listener set
 * through setAddANoteDialogListener, so that listener has to be set before the user taps a button.
 */
package com.example.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.DataBaseHelper;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

public class AddANoteDialog extends BaseDialog implements View.OnClickListener {
    DataBaseHelper dbHelper;
    /**
     * Package-private, because DialogUtil reads activity.isDestroyed() to decide whether an old
     * dialog may be replaced.
     */
    Activity activity;
    private EditText noteText;
    /**
     * Holds the stored note text, or "" when the database has none.
     */
    private String noteRoot;
    private int chapter, subChapter, pagePosition;
    /**
     * Null until setAddANoteDialogListener is called; onClick checks it before each callback.
     */
    AddANoteDialogListener addANoteDialogListener;
    private BiblePreferences preferences;

    public interface AddANoteDialogListener {
        public void addANote(String addANoteDialogContent, int position);

        public void delANote(int chapter, int subChapter, int position);
    }


    public AddANoteDialog(Activity context, int chapter, int subChapter, int pagePosition) {

        super(context);
        this.activity = context;
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.pagePosition = pagePosition;
        dbHelper = new DataBaseHelper(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        boolean isNightMode = preferences.isNightMode();
        if (isNightMode) {
            setContentView(R.layout.add_note_dialog_new);

        } else {

            setContentView(R.layout.add_note_dialog_new);
        }
        // Stretches the dialog window over the whole screen instead of wrapping its content.
        this.getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.add_note_delete_btn).setOnClickListener(this);
        findViewById(R.id.add_note_done_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        ((TextView) findViewById(R.id.note_dialog_title_text)).setText(dbHelper.getChapterNameById(chapter) + " " + subChapter + ":" + pagePosition);

        // The title set above is the chapter name, a space, then subChapter:pagePosition; for
        // example subChapter 3 and pagePosition 16 end in " 3:16".
        noteText = (EditText) findViewById(R.id.add_a_note_edit);
        // A null result means no note is stored, so the editor stays empty and noteRoot becomes
        // "".
        noteRoot = dbHelper.getNote(chapter, subChapter, pagePosition);
        if (noteRoot != null) {
            noteText.setText(noteRoot);

        } else {
            noteRoot = "";
        }
    }

    @Override
    public void onClick(View v) {

        // Delete and a successful done both fall through to the dismiss at the end; only the toast
        // paths return early and keep the dialog open.
        switch (v.getId()) {
            case R.id.add_note_delete_btn:
                if (addANoteDialogListener != null) {
                    addANoteDialogListener.delANote(chapter, subChapter, pagePosition);
                }
                break;
            case R.id.add_note_done_btn:
                // Trimming makes text of only whitespace count as empty.
                String content = noteText.getText().toString().trim();
                if (content != null) {
                    // With no listener set, done behaves as it does for empty text: it shows the
                    // toast and stays open.
                    if (!content.isEmpty() && addANoteDialogListener != null) {
                        // Only the text and pagePosition are passed, so the listener has to know
                        // the chapter and subChapter on its own.
                        addANoteDialogListener.addANote(content, pagePosition);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.note), Toast.LENGTH_LONG)
                                .show();
                        // Returning skips the final dismiss so the user can keep typing.
                        return;
                    }

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.note), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                break;

            case R.id.back_btn:
                this.dismiss();
                break;
        }
        this.dismiss();
    }



    public void setAddANoteDialogListener(AddANoteDialogListener addANoteDialogListener) {
        this.addANoteDialogListener = addANoteDialogListener;
    }

}
