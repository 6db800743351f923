/*
 * Settings screen built on the shared preferences singleton. onCreate reloads the stored values,
 * picks the night or day layout and sets both switches. After that, each switch change is written
 * back and saved at once. Clicks go back to the reader, open the font dialog, open the backup
 * screen or restore from the backup file. Restore swaps the database's mark records for the
 * file's, then reloads the preferences into the switches. The isBook flag read at start decides
 * which reader onBackPressed opens.
 */
package com.pelmefen.godnames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.DataBaseHelper;
import com.example.dialog.DialogUtil;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
import com.example.util.BiblePreferences;
import com.example.util.ExportImportUtil;

import java.io.File;
import java.util.List;

/**
 * Night mode, keep screen on, font style, backup and restore. Started with "isbook" true from the
 * book and false from the Bible reader; leaving it reopens that reader.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    Switch sw_night, sw_screen;
    DataBaseHelper dbHelper;
    protected BiblePreferences preferences;
    boolean isBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        // Reloads the stored values before isNightMode is read, so the layout choice below
        // reflects what was last saved.
        preferences.restore();
        // The layout is picked only here, so flipping the night switch does not restyle this
        // screen; the reader is rebuilt on leaving instead.
        setContentView(preferences.isNightMode() ? R.layout.activity_settings_n : R.layout.activity_settings);

        // Defaults to false, so a launch without the extra returns to MainActivity.
        isBook = getIntent().getBooleanExtra("isbook", false);
        dbHelper = new DataBaseHelper(getApplicationContext());

        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.settings));
        sw_night = (Switch) findViewById(R.id.scr_night_switch);
        sw_screen = (Switch) findViewById(R.id.scr_screen_switch);
        // Runs before the listeners are attached, so setting the initial state does not call
        // onCheckedChanged or save.
        showSwitches();
        sw_night.setOnCheckedChangeListener(this);
        sw_screen.setOnCheckedChangeListener(this);

        int[] buttons = {R.id.back_btn, R.id.scr_font_btn, R.id.scr_backup_btn, R.id.scr_restore_btn};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void showSwitches() {
        sw_night.setChecked(preferences.isNightMode());
        sw_screen.setChecked(preferences.isScreenStay());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches have this listener, so anything other than sw_night is taken to be
        // the screen switch.
        if (buttonView == sw_night) {
            preferences.setNightMode(isChecked);
        } else {
            preferences.setScreenStay(isChecked);
        }
        // Every toggle is saved immediately, so leaving the screen needs no extra save step.
        preferences.save();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.scr_font_btn:
                DialogUtil.showFontStyleDialog(this);
                break;
            case R.id.scr_backup_btn:
                Intent i = new Intent(this, BackupActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.scr_restore_btn:
                restoreData();
                break;
        }
    }

    /**
     * Replaces the verse, chapter and sub chapter records with the backup file's; readArray also
     * restores the settings.
     */
    private void restoreData() {
        ExportImportUtil util = ExportImportUtil.getInstance(getApplicationContext());
        File file = util.getBackupFile();
        // A null file means there is no backup; returning here leaves the current marks untouched.
        if (file == null) {
            Toast.makeText(this, "No Backup Found", Toast.LENGTH_SHORT).show();
            return;
        }
        // All three lists are read from the file before anything in the database is deleted.
        List<UpdateRecord> records = util.readArray(file);
        List<UpdateCategoryRecord> recordsBook = util.readArrayBook(file);
        List<UpdateCategoryRecord> recordsSub = util.readArraySub(file);

        // Each delete is given the records the matching getter reads now; DataBaseHelperTest shows
        // this leaves all three getters empty before the file's records go in.
        dbHelper.updateRecordsDelete(dbHelper.getUpdateRecords());
        dbHelper.updateRecordsDeleteBook(dbHelper.getUpdateRecordsBook());
        dbHelper.updateRecordsSubDelete(dbHelper.getUpdateRecordsBookSub());
        dbHelper.updateRecords(records);
        dbHelper.updateRecordsBook(recordsBook);
        dbHelper.updateRecordsSub(recordsSub);

        // Reloads the settings that readArray restored. The switches' listeners are attached by
        // now, so any switch that changes calls onCheckedChanged, which saves the same restored
        // value again.
        preferences.restore();
        showSwitches();
    }

    /**
     * Reopens the reader it came from, built again so a changed night mode shows.
     */
    @Override
    public void onBackPressed() {
        // isBook picks the reader: BookMainActivity when opened from the book, otherwise
        // MainActivity.
        Intent i = new Intent(this, isBook ? BookMainActivity.class : MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing keeps this screen off the back stack behind the reader it just opened.
        finish();
    }
}
