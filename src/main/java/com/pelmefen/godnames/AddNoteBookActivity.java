/*
 * Edits the note attached to one chapter or subchapter row. The intent extras id, issub and title
 * pick the row and label the screen. issub "0" selects the Chapter table keyed by column id; any
 * other value selects SubChapter keyed by SubChapterId. The stored note is shown when present, and
 * the done or delete button writes back through DataBaseHelper.updateNoteDel before closing.
 */
package com.pelmefen.godnames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.db.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddNoteBookActivity extends AppCompatActivity {

    TextView titleText;
    ImageButton btn_add, btn_back, btn_delete;
    private EditText noteText;
    String id;
    String issub;
    String title;
    DataBaseHelper databaseHelper;
    private String noteRoot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note_book);
        titleText = (TextView)findViewById(R.id.note_dialog_title_text);
        btn_back = (ImageButton)findViewById(R.id.back_btn);
        btn_add = (ImageButton)findViewById(R.id.add_note_done_btn);
        btn_delete = (ImageButton)findViewById(R.id.add_note_delete_btn);
        noteText = (EditText)findViewById(R.id.add_a_note_edit);
        databaseHelper = new DataBaseHelper(getApplicationContext());

        // All three extras must be present, and id must parse as an int, or the calls below throw.
        Intent intent = getIntent();
         id = intent.getStringExtra("id");
         issub = intent.getStringExtra("issub");
         title = intent.getStringExtra("title");
        titleText.setText(title);

    if(issub.equals("0")){
        noteRoot = databaseHelper.getNoteText("Chapter","id",Integer.parseInt(id));
    }else{
        noteRoot = databaseHelper.getNoteText("SubChapter","SubChapterId",Integer.parseInt(id));
    }
        // The string "0" is the stored marker for "no note", so the field is left empty in that
        // case.
        if(!noteRoot.equals("0"))
            noteText.setText(noteRoot);
    else
            noteRoot = "";

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed, so a note of only spaces counts as empty.
                String note_text = noteText.getText().toString().trim();
                // The timestamp is stored with minute precision in the yyyy-MM-dd HH:mm pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Calendar cal = Calendar.getInstance();
                String now = sdf.format(cal.getTime());

                // An empty note writes nothing: the earlier note stays as it was and the screen
                // just closes.
                if(!note_text.isEmpty()) {
                    if (issub.equals("0")) {
                        databaseHelper.updateNoteDel("Chapter","id", note_text,
                                Integer.parseInt(id) , now);
                    } else {
                        databaseHelper.updateNoteDel("SubChapter","SubChapterId", note_text,
                                Integer.parseInt(id), now);
                    }
                }
                finish();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (issub.equals("0")) {
                    // Deleting stores the "0" marker with an empty time, which onCreate reads back
                    // as no note.
                    databaseHelper.updateNoteDel("Chapter","id", "0",
                            Integer.parseInt(id) , "");
                } else {
                    databaseHelper.updateNoteDel("SubChapter","SubChapterId", "0",
                            Integer.parseInt(id), "");
                }
                finish();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
