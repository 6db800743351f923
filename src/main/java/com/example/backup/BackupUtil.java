/*
 * Writes a backup when its broadcast arrives and then records the backup in preferences. onReceive
 * sets up the database helper, the preferences and the backup file, reads the app's version code
 * and calls exportData. exportData turns update records, book records and sub-book records into
 * JSON objects and hands the three arrays to the export utility to write. The backup time, the
 * backup flag and the version code are set only after the export returns, and then saved together.
 */
package com.example.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.example.db.DataBaseHelper;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
import com.example.util.BiblePreferences;
import com.example.util.ExportImportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUtil extends BroadcastReceiver {
    BiblePreferences preferences;
    DataBaseHelper dbHelper;
    Context context;
    int versionCode;
    private File file;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        dbHelper = new DataBaseHelper(context);
        preferences = BiblePreferences.getInstance();
        file = ExportImportUtil.getInstance(context).getBackupFile();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the stack trace is printed and versionCode keeps the
            // int default of 0 in a new receiver instance, and 0 is saved as the version code.
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        exportData();
        // The timestamp is taken after the export has run, so it marks when writing finished, not
        // when the broadcast arrived.
        preferences.setLastBackupDate(System.currentTimeMillis());
        preferences.setBackUp(true);
        preferences.setVersionCode(versionCode);
        preferences.save();
    }

    private void exportData() {
        List<UpdateRecord> dbRecords = dbHelper.getUpdateRecords();
        List recordsJson = new ArrayList<JSONObject>();

        List<UpdateCategoryRecord> updateRecordsBook = dbHelper.getUpdateRecordsBook();
        List bookJson = new ArrayList<JSONObject>();

        List<UpdateCategoryRecord> updateRecordsBookSub = dbHelper.getUpdateRecordsBookSub();
        List subBookJson = new ArrayList<JSONObject>();

        JSONObject recordJson;

        for (UpdateRecord record : dbRecords) {

            // Records are built as single-quoted JSON text; the note, the user's own text, is
            // quoted and escaped so that it parses whatever it holds.
            String sRecord = "{'id':'" + record.getId()
                    + "',";
            // Each non-null field adds one fragment, so this list holds 0 to 4 entries. The switch
            // joins them with ", " and closes the object.
            List<String> settings = new ArrayList<String>();
            if (record.getBookmark() != null)
                settings.add("'bookmark':'" + record.getBookmark()
                        + "','bookmarkDate':'" + record.getBookmarkDate() + "'");
            if (record.getHighlight() != null)
                settings.add("'highlight':'" + record.getHighlight()
                        + "','highlightDate':'" + record.getHighlightDate() + "'");
            if (record.getNote() != null)
                settings.add("'note':" + JSONObject.quote(record.getNote())
                        + ",'noteDate':'" + record.getNoteDate() + "'");
            if (record.getRead() != null)
                settings.add("'read':" + record.getRead());
            // With none of the fields set, the brace is never closed, so the parse fails and
            // the record is skipped.
            switch (settings.size()) {
                case 4:
                    sRecord += settings.get(0) + ", " + settings.get(1) + ", "
                            + settings.get(2) + ", " + settings.get(3) + "}";
                    break;
                case 3:
                    sRecord += settings.get(0) + ", " + settings.get(1) + ", "
                            + settings.get(2) + "}";
                    break;
                case 2:
                    sRecord += settings.get(0) + ", " + settings.get(1) + "}";
                    break;
                case 1:
                    sRecord += settings.get(0) + "}";
                    break;
            }

            // The org.json tokenizer accepts single-quoted keys and values, so this text parses
            // into an ordinary object. For example, bookmark and read give
            // {'id':'5','bookmark':'..','bookmarkDate':'..', 'read':..}.
            try {
                recordJson = new JSONObject(sRecord);
                recordsJson.add(recordJson);
            } catch (Throwable t) {
                Log.e("ExportDialog",
                        "Could not parse malformed JSON: " + sRecord);
            }
        }
        /***book*/
        for (UpdateCategoryRecord record : updateRecordsBook) {

            String sRecord = "{'id':'" + record.getId()
                    + "',";
            List<String> settings = new ArrayList<String>();
            // Book records use the keys IsBookMark, bookmarkdate and notedate, which differ in
            // spelling and case from the keys in the first array.
            if (record.getBookmark() != null)
                settings.add("'IsBookMark':'" + record.getBookmark()
                        + "','bookmarkdate':'" + record.getBookmarkDate() + "'");
            if (record.getNote() != null)
                settings.add("'note':" + JSONObject.quote(record.getNote())
                        + ",'notedate':'" + record.getNoteDate() + "'");
            if (record.getRead() != null)
                settings.add("'read':" + record.getRead());
            // Here there are at most three fragments (bookmark, note and read), so three join
            // cases cover every non-empty list.
            switch (settings.size()) {
                case 3:
                    sRecord += settings.get(0) + ", " + settings.get(1) + ", "
                            + settings.get(2) + "}";
                    break;
                case 2:
                    sRecord += settings.get(0) + ", " + settings.get(1) + "}";
                    break;
                case 1:
                    sRecord += settings.get(0) + "}";
                    break;
            }

            try {
                recordJson = new JSONObject(sRecord);
                bookJson.add(recordJson);
            } catch (Throwable t) {
                Log.e("ExportDialog",
                        "Could not parse malformed JSON: " + sRecord);
            }
        }
        /***Subbook*****/
        for (UpdateCategoryRecord record : updateRecordsBookSub) {

            String sRecord = "{'id':'" + record.getId()
                    + "',";
            // Sub-book records carry only bookmark and note, so this list holds at most two
            // fragments and no read value is exported for them.
            List<String> settings = new ArrayList<String>();
            if (record.getBookmark() != null)
                settings.add("'IsBookMark':'" + record.getBookmark()
                        + "','bookmarkdate':'" + record.getBookmarkDate() + "'");
            if (record.getNote() != null)
                settings.add("'note':" + JSONObject.quote(record.getNote())
                        + ",'notedate':'" + record.getNoteDate() + "'");
            switch (settings.size()) {
                case 3:
                    sRecord += settings.get(0) + ", " + settings.get(1) + ", "
                            + settings.get(2) + "}";
                    break;
                case 2:
                    sRecord += settings.get(0) + ", " + settings.get(1) + "}";
                    break;
                case 1:
                    sRecord += settings.get(0) + "}";
                    break;
            }

            try {
                recordJson = new JSONObject(sRecord);
                subBookJson.add(recordJson);
            } catch (Throwable t) {
                Log.e("ExportDialog",
                        "Could not parse malformed JSON: " + sRecord);
            }
        }

        // The arrays go to writeArray in the order update records, book records, sub-book records.
        // The file it returns replaces the one fetched in onReceive.
        JSONArray recordsArray = new JSONArray(recordsJson);
        JSONArray bookArray = new JSONArray(bookJson);
        JSONArray subBookArray = new JSONArray(subBookJson);

        file = ExportImportUtil.getInstance(context).writeArray(recordsArray, bookArray, subBookArray);
    }

}
