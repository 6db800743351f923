/*
 * Shows the size and date of the last backup and, when the backup button is pressed, rebuilds the
 * backup from three kinds of database update records. onCreate restores preferences, reads the
 * app's version code and asks ExportImportUtil for an existing backup file, hiding the size when
 * there is none. A click runs exportData, which turns each record list into a JSONArray, passes
 * all three to writeArray and replaces the shared file field with the result. The click handler
 * then reads that file's length and stores the backup time, a backup flag and the version code in
 * preferences. Both the back button and the system back go through onBackPressed, which shows an
 * interstitial ad.
 */
package com.pelmefen.godnames;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.DataBaseHelper;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
import com.example.util.BiblePreferences;
import com.example.util.DateFormatUtil;
import com.example.util.ExportImportUtil;
import com.example.util.PopUpAds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {
    ImageButton imbtn_back;
    Button btn_Export;
    /**
     * Captures the activity itself as a context; onCreate uses it for the package manager lookup
     * of the version code.
     */
    Context context = this;
    TextView txt_size,txt_time;
    DataBaseHelper dbHelper;
    private File file;
    BiblePreferences preferences;
    /**
     * Saved into preferences on every backup; it stays 0 if the package lookup below fails, since
     * that exception is only printed.
     */
    int versionCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        PopUpAds.LoadInterstitialAds(getApplicationContext());
        imbtn_back = (ImageButton)findViewById(R.id.back_btn);

        dbHelper=new DataBaseHelper(getApplicationContext());
        preferences = BiblePreferences.getInstance();
        // restore reloads the stored values into the shared instance, so getLastBackupDate below
        // reflects the last saved backup.
        preferences.restore();
        try {
                versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getResources().getString(R.string.backup_title));
        txt_size = (TextView) findViewById(R.id.backup_size);
        txt_time = (TextView) findViewById(R.id.backup_time);
        btn_Export = (Button) findViewById(R.id.btn_backup);
        // A null result means no backup exists; the else branch then hides the size and shows a
        // placeholder message instead of a date.
        file = ExportImportUtil.getInstance(getApplicationContext()).getBackupFile();
        if (file != null) {
            txt_size.setText(readableFileSize(file.length()));
            txt_time.setText(DateFormatUtil.getInstance().getBookmarkTime(
                    preferences.getLastBackupDate()));
        } else {
            txt_size.setVisibility(View.GONE);
            txt_time.setText("No Backup Found");
        }
        btn_Export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exportData must run first because it reassigns file to what writeArray returned,
                // so the size shown next belongs to the new backup rather than the one found in
                // onCreate.
                exportData();
                txt_size.setVisibility(View.VISIBLE);
                txt_size.setText(readableFileSize(file.length()));
                // The setters change the shared preferences object and save persists them; the
                // time shown afterwards is read back from preferences, so the screen matches the
                // stored value.
                preferences.setLastBackupDate(System.currentTimeMillis());
                preferences.setBackUp(true);
                preferences.setVersionCode(versionCode);
                preferences.save();

                txt_time.setText(DateFormatUtil.getInstance().getBookmarkTime(
                        preferences.getLastBackupDate()));
            }
        });
        imbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }

        });
    }

    /**
     * Scales a byte count to the largest 1024-based unit and formats it with at most one decimal.
     * For 1536, log10(1536)/log10(1024) ≈ 1.06 truncates to 1, and 1536/1024 = 1.5, giving "1.5
     * Kb"; 500 gives group 0 and "500 b".
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes return early because the logarithm below is negative infinity or
        // NaN for them.
        if (size <= 0)
            return "0";
        final String[] units = new String[] { "b", "Kb", "Mb", "Gb", "Tb" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size
                / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

    /**
     * Reads the verse, chapter and sub-chapter update records, turns each into a JSONObject by
     * building a single-quoted JSON string that org.json's lenient parser accepts, and writes the
     * three arrays as the backup. Notes go through JSONObject.quote, so quotes or newlines in user
     * text are escaped. Every other value is inserted raw, so a single quote in it makes that
     * record fail to parse.
     */
    private void exportData() {
        List<UpdateRecord> updateRecords = dbHelper.getUpdateRecords();
        List<JSONObject> recordsJson = new ArrayList<>();

        List<UpdateCategoryRecord> updateRecordsBook = dbHelper
                .getUpdateRecordsBook();
        List<JSONObject> bookJson = new ArrayList<>();

        List<UpdateCategoryRecord> updateRecordsBookSub = dbHelper
                .getUpdateRecordsBookSub();
        List<JSONObject> subBookJson = new ArrayList<>();

        // Generate JSON for the verse records
        for (UpdateRecord record : updateRecords) {
            // Prime the JSON string with required fields (UpdateRecord ID)
            String json = "{'id':'" + record.getId() + "',";

            // Add bookmark, highlight, note, and read fields
            List<String> fields = new ArrayList<>();
            // Each optional value adds one entry that pairs the value with its date, so one entry
            // can hold two keys; bookmark and highlight values are written as strings.
            if (record.getBookmark() != null) {
                fields.add("'bookmark':'" + record.getBookmark()
                        + "','bookmarkDate':'" + record.getBookmarkDate() + "'");
            }
            if (record.getHighlight() != null) {
                fields.add("'highlight':'" + record.getHighlight()
                        + "','highlightDate':'" + record.getHighlightDate()
                        + "'");
            }
            if (record.getNote() != null) {
                fields.add("'note':" + JSONObject.quote(record.getNote()) + ",'noteDate':'"
                        + record.getNoteDate() + "'");
            }
            if (record.getRead() != null) {
                // read is written without quotes, so org.json parses its text as a number, boolean
                // or null where it can, and otherwise as a bare string.
                fields.add("'read':" + record.getRead());
            }

            // Append fields correctly
            switch (fields.size()) {
                // The id prefix ends with a comma, so a record with none of the four fields falls
                // to default and stays as "{'id':'…',". That string fails to parse below, so such
                // a record is logged and left out. With only a note, id 7 becomes
                // {'id':'7','note':"hi",'noteDate':'…'}.
                case 1:
                    json += fields.get(0) + "}";
                    break;
                case 2:
                    json += fields.get(0) + ", " + fields.get(1) + "}";
                    break;
                case 3:
                    json += fields.get(0) + ", " + fields.get(1) + ", "
                            + fields.get(2) + "}";
                    break;
                case 4:
                    json += fields.get(0) + ", " + fields.get(1) + ", "
                            + fields.get(2) + ", " + fields.get(3) + "}";
                    break;
                default:
                    break;
            }

            // Records whose JSON cannot be parsed are logged and skipped
            try {
                recordsJson.add(new JSONObject(json));
            } catch (Throwable e) {
                Log.e("ExportDialog", "Could not parse malformed JSON: " + json);
            }
        }

        // Generate JSON for the book chapters
        for (UpdateCategoryRecord record : updateRecordsBook) {
            // Chapter records use the keys IsBookMark, bookmarkdate and notedate, spelled
            // differently from the verse keys above, so each array in the backup has its own key
            // names.
            String json = "{'id':'" + record.getId() + "',";

            // Add bookmark, note, and read fields
            List<String> fields = new ArrayList<>();
            if (record.getBookmark() != null) {
                fields.add("'IsBookMark':'" + record.getBookmark()
                        + "','bookmarkdate':'" + record.getBookmarkDate() + "'");
            }
            if (record.getNote() != null) {
                fields.add("'note':" + JSONObject.quote(record.getNote()) + ",'notedate':'"
                        + record.getNoteDate() + "'");
            }
            if (record.getRead() != null) {
                fields.add("'read':" + record.getRead());
            }

            // Append fields correctly
            switch (fields.size()) {
                case 1:
                    json += fields.get(0) + "}";
                    break;
                case 2:
                    json += fields.get(0) + ", " + fields.get(1) + "}";
                    break;
                case 3:
                    json += fields.get(0) + ", " + fields.get(1) + ", "
                            + fields.get(2) + "}";
                    break;
                default:
                    break;
            }

            // Records whose JSON cannot be parsed are logged and skipped
            try {
                bookJson.add(new JSONObject(json));
            } catch (Throwable e) {
                Log.e("ExportDialog", "Could not parse malformed JSON: " + json);
            }
        }

        // Generate JSON for the book sub chapters
        for (UpdateCategoryRecord record : updateRecordsBookSub) {
            // Sub-chapter records carry only bookmark and note, never read, so at most two entries
            // are built for each.
            String json = "{'id':'" + record.getId() + "',";

            // Add bookmark and note fields
            List<String> fields = new ArrayList<>();
            if (record.getBookmark() != null) {
                fields.add("'IsBookMark':'" + record.getBookmark()
                        + "','bookmarkdate':'" + record.getBookmarkDate() + "'");
            }
            if (record.getNote() != null) {
                fields.add("'note':" + JSONObject.quote(record.getNote()) + ",'notedate':'"
                        + record.getNoteDate() + "'");
            }

            // Append fields correctly
            switch (fields.size()) {
                case 1:
                    json += fields.get(0) + "}";
                    break;
                case 2:
                    json += fields.get(0) + ", " + fields.get(1) + "}";
                    break;
                case 3:
                    json += fields.get(0) + ", " + fields.get(1) + ", "
                            + fields.get(2) + "}";
                    break;
                default:
                    break;
            }

            // Records whose JSON cannot be parsed are logged and skipped
            try {
                subBookJson.add(new JSONObject(json));
            } catch (Throwable e) {
                Log.e("ExportDialog", "Could not parse malformed JSON: " + json);
            }
        }

        // writeArray receives the arrays in verse, chapter, sub-chapter order, and its return
        // value replaces file, which the click handler reads right after this method returns.
        file = ExportImportUtil.getInstance(getApplicationContext()).writeArray(
                new JSONArray(recordsJson), new JSONArray(bookJson),
                new JSONArray(subBookJson));

        Toast.makeText(this, "Backup Successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }
}
