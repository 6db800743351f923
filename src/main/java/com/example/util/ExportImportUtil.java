/*
 * Exports verse, book and sub-list records plus a subset of reader settings to a single JSON file
 * in an app-named folder on external storage, and reads that file back. writeArray wraps the three
 * given arrays and settings pulled from BiblePreferences into one JSON object and writes it as one
 * line, replacing any earlier file. Each of readArray, readArrayBook and readArraySub rereads and
 * reparses the whole file through a background task it waits on, then turns its own array into
 * record objects. Only readArray also applies the stored settings and saves them. Read and parse
 * failures show a toast and return whatever records were built.
 */
package com.example.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
import com.pelmefen.godnames.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportImportUtil {

    private Context context;
    /**
     * Created by the first getInstance call and kept for the life of the process, together with
     * the Context given then.
     */
    private static ExportImportUtil INSTANCE;
    /**
     * Static but assigned in the constructor, so each new instance rewrites it. The static
     * deleteLogFile builds its path from it and needs an instance to have been constructed first.
     */
    private static String LOG_FOLDER;

    /**
     * Joined with LOG_FILE_FORMAT to give the single backup name "god_names_.setting".
     */
    public static final String LOG_FILE_NAME = "god_names_";
    public static final String LOG_FILE_FORMAT = ".setting";

    /**
     * Only the Context of the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static ExportImportUtil getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExportImportUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExportImportUtil(context);
                }
            }
        }
        return INSTANCE;
    }

    public ExportImportUtil(Context context) {
        this.context = context;
        // Gives a path segment of the form "/<app name>/" directly under the external storage
        // root.
        LOG_FOLDER = "/" + context.getResources().getString(R.string.app_name) + "/";
    }

    /**
     * Prepares a path for a fresh write. A missing file is created empty after creating its parent
     * folder, and an existing one is deleted so the appending writer starts from an empty file.
     * Creation errors are only printed, and the File is returned anyway.
     */
    private File getFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_FOLDER + fileName);
        if (!file.exists()) {
            // mkdir creates just one level, which suffices because the parent of the app folder is
            // the storage root. Its result is not checked.
            file.getParentFile().mkdir();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            deleteLogFile(fileName);
        }

        return file;
    }

    /**
     * Returns null when no backup exists, so callers must check before reading.
     */
    public File getBackupFile() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_FOLDER + LOG_FILE_NAME + LOG_FILE_FORMAT);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public File getBackupFolder() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_FOLDER);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Deletes quietly: a missing file or a failed delete is not reported to the caller.
     */
    public static synchronized void deleteLogFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_FOLDER + fileName);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    private void addField(PrintWriter pw, String field) {
        pw.write(field);
        // Each field ends with CRLF, which ReadTextFromFile drops again through readLine.
        pw.write("\r\n");
    }

    private PrintWriter getPrintWriter(File f) throws IOException {
        // Opens in append mode, but getFile has already removed any old file, so the new content
        // is not added after earlier data.
        return new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
    }

    /**
     * Returns null only when the context is missing. After an IOException or JSONException the
     * exception is printed and the File is still returned, so a non-null result does not show that
     * the data reached the file.
     */
    public File writeArray(JSONArray result, JSONArray resultBook, JSONArray resultSub) {

        if (context == null) {
            Log.i("", " : EMPTY CONTEXT");
            return null;
        }

        File mLogFile = null;

        try {

            mLogFile = getFile(LOG_FILE_NAME + LOG_FILE_FORMAT);
            PrintWriter mLogWriter = getPrintWriter(mLogFile);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DataList", result);
            jsonObject.put("DataListBook", resultBook);
            jsonObject.put("DataListSub", resultSub);

            BiblePreferences prefs = BiblePreferences.getInstance();
            // Reloads from storage first, so the export reflects saved settings and drops unsaved
            // in-memory edits.
            prefs.restore();
            JSONObject innerObject = new JSONObject();
            innerObject.put("Font", prefs.getFontType());
            innerObject.put("NightMode", prefs.isNightMode());
            // getTextSize and getSpacing return resolved values, so a stored 0 is exported as the
            // resource default rather than 0.
            innerObject.put("Size", prefs.getTextSize());
            innerObject.put("Spacing", prefs.getSpacing());
            innerObject.put("italic_words", prefs.isItalicWords());
            innerObject.put("redletters_mode", prefs.isRedLettersMode());
            innerObject.put("screen_stay", prefs.isScreenStay());
            innerObject.put("reading_plan", prefs.getReadingPlan());
            innerObject.put("reading_plan_book", prefs.getReadingPlanBook());
            jsonObject.put("SettingList", innerObject);

            // The whole object goes out as one line, because JSONObject.toString escapes newlines
            // inside strings.
            addField(mLogWriter, jsonObject.toString());

            // Closing flushes the buffered writer; without it the file could stay empty.
            mLogWriter.close();

        } catch (IOException io) {
            io.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mLogFile;
    }

    /**
     * Rebuilds the text line by line, ending each line with '\n'. A read error is swallowed and
     * gives partial or empty text, which the callers' JSON parsing then rejects.
     */
    private String ReadTextFromFile(File fileName) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return text.toString();
    }

    /**
     * Imports settings first and records second: SettingList is applied and saved before DataList
     * is parsed. A file with a valid SettingList but a broken DataList therefore still changes the
     * preferences. A file without SettingList changes nothing and returns an empty list.
     */
    public ArrayList<UpdateRecord> readArray(File fileName) {

        ArrayList<UpdateRecord> readJSon = new ArrayList<>();

        try {
            String message;
            // get() blocks the caller until the background read finishes, so this method runs
            // synchronously despite the AsyncTask.
            message = new ReadFileJson().execute(fileName).get();
            JSONObject responseobj = new JSONObject(message);

            JSONObject innerObject = responseobj.getJSONObject("SettingList");

            BiblePreferences prefs = BiblePreferences.getInstance();
            // Restoring first means the save below writes back the stored values for every setting
            // not in the file, instead of whatever unsaved values were in memory.
            prefs.restore();
            // Numbers are read as double and narrowed to float. A missing key throws JSONException
            // and stops the import before save.
            prefs.setTextSize((float) innerObject.getDouble("Size"));
            prefs.setSpacing((float) innerObject.getDouble("Spacing"));
            prefs.setFontType(innerObject.getString("Font"));
            prefs.setNightMode(innerObject.getBoolean("NightMode"));
            prefs.setItalicWords(innerObject.getBoolean("italic_words"));
            prefs.setScreenStay(innerObject.getBoolean("screen_stay"));
            prefs.setReadingPlan((float) innerObject.getDouble("reading_plan"));
            prefs.setReadingPlanBook((float) innerObject.getDouble("reading_plan_book"));
            prefs.save();

            JSONArray responsearr = responseobj.getJSONArray("DataList");

            for (int i = 0; i < responsearr.length(); i++) {

                JSONObject obj = responsearr.getJSONObject(i);
                UpdateRecord record = new UpdateRecord();

                // id is required: if element 3 lacks it, JSONException ends the loop, the toast is
                // shown and the records for elements 0 to 2 are returned. The other keys are
                // optional and are only set when present.
                record.setId(obj.getInt("id"));
                if (obj.has("bookmark")) {
                    record.setBookmark(obj.getInt("bookmark"));
                }

                if (obj.has("bookmarkDate")) {
                    record.setBookmarkDate(obj.getLong("bookmarkDate"));
                }

                if (obj.has("highlight")) {
                    record.setHighlight(obj.getInt("highlight"));
                }

                if (obj.has("highlightDate")) {
                    record.setHighlightDate(obj.getLong("highlightDate"));
                }
                if (obj.has("note")) {
                    record.setNote(obj.getString("note"));
                }
                if (obj.has("noteDate")) {
                    record.setNoteDate(obj.getLong("noteDate"));
                }
                if (obj.has("read")) {
                    record.setRead(obj.getInt("read"));
                }

                readJSon.add(record);
            }
            // Shown only when the whole DataList was parsed.
            Toast.makeText(context, "Done.", Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ExecutionException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return readJSon;
    }

    /**
     * Reads and parses the whole file again, independently of readArray, and leaves the
     * preferences untouched. Book entries use the keys IsBookMark, bookmarkdate and notedate, and
     * keep the dates as strings.
     */
    public ArrayList<UpdateCategoryRecord> readArrayBook(File fileName) {

        ArrayList<UpdateCategoryRecord> readJSon = new ArrayList<>();

        try {
            String message;
            message = new ReadFileJson().execute(fileName).get();
            JSONObject responseobj = new JSONObject(message);
            JSONArray responsearr = responseobj.getJSONArray("DataListBook");

            for (int i = 0; i < responsearr.length(); i++) {
                JSONObject obj = responsearr.getJSONObject(i);
                UpdateCategoryRecord record = new UpdateCategoryRecord();

                record.setId(obj.getInt("id"));
                if (obj.has("IsBookMark")) {
                    record.setBookmark(obj.getInt("IsBookMark"));
                }
                if (obj.has("bookmarkdate")) {
                    record.setBookmarkDate((obj.getString("bookmarkdate")));
                }
                if (obj.has("note")) {
                    record.setNote(obj.getString("note"));
                }
                if (obj.has("notedate")) {
                    record.setNoteDate((obj.getString("notedate")));
                }
                if (obj.has("read")) {
                    record.setRead(obj.getInt("read"));
                }

                readJSon.add(record);
            }
        } catch (InterruptedException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ExecutionException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        return readJSon;
    }

    /**
     * Works like readArrayBook but on DataListSub, and takes no read field.
     */
    public ArrayList<UpdateCategoryRecord> readArraySub(File fileName) {

        ArrayList<UpdateCategoryRecord> readJSon = new ArrayList<>();

        try {
            String message;
            message = new ReadFileJson().execute(fileName).get();
            JSONObject responseobj = new JSONObject(message);
            JSONArray responsearr = responseobj.getJSONArray("DataListSub");

            for (int i = 0; i < responsearr.length(); i++) {
                JSONObject obj = responsearr.getJSONObject(i);
                UpdateCategoryRecord record = new UpdateCategoryRecord();

                record.setId(obj.getInt("id"));
                if (obj.has("IsBookMark")) {
                    record.setBookmark(obj.getInt("IsBookMark"));
                }
                if (obj.has("bookmarkdate")) {
                    record.setBookmarkDate((obj.getString("bookmarkdate")));
                }
                if (obj.has("note")) {
                    record.setNote(obj.getString("note"));
                }
                if (obj.has("notedate")) {
                    record.setNoteDate((obj.getString("notedate")));
                }
                readJSon.add(record);
            }
        } catch (InterruptedException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ExecutionException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        return readJSon;
    }

    /**
     * An inner class, so doInBackground can reach ReadTextFromFile. A new task is created for each
     * read because an AsyncTask runs only once.
     */
    private class ReadFileJson extends AsyncTask<File, Void, String> {

        @Override
        protected String doInBackground(File... params) {

            return ReadTextFromFile(params[0]);
        }
    }
}
