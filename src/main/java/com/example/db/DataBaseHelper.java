/*
 * Wraps a prebuilt SQLite file that ships in the app assets. createDataBase copies it into the
 * app's database folder on first run, and the copy then gets nullable user-data columns added to
 * bible_verse. Reads and writes go against two families of tables. The first is bible_chapter and
 * bible_verse, whose verses are addressed by chapter_id, chapter_num and position. The second is
 * Chapter and SubChapter, whose columns are read by index and which carry IsBookMark, note and
 * date text. Most verse methods share the lazily reopened handle from getDb, while the others take
 * getWritableDatabase and close it themselves. Several HashMap caches hold positions and names in
 * memory, and getUpdateRecords* with updateRecords* export and re-apply user marks.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.example.item.BookMarkItem;
import com.example.item.BookUrl;
import com.example.item.ChapterItem;
import com.example.item.ChapterSubChapter;
import com.example.item.ChapterSubChapterResult;
import com.example.item.ItemChapter;
import com.example.item.SearchResult;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Extends SQLiteOpenHelper but leaves onCreate empty, so every table comes from the copied asset
 * file and the ALTER statements below, not from SQL issued by the helper.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Static and rewritten by every constructor call with the database folder plus a trailing
     * separator; checkDataBase and copyDataBase join it with DATABASE_NAME, so a helper must be
     * constructed before either runs.
     */
    public static String DB_PATH = "";

    private static String TAG = "DataBaseHelper";

    public static final String DATABASE_NAME = "god_names.sqlite";

    /**
     * Passed to the superclass; raising it makes the framework call onUpgrade on the next open,
     * which drops bible_chapter and then calls the empty onCreate.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Chapter and SubChapter hold book text read by column index; bible_chapter has one row per
     * chapter with a num count of sub chapters, and bible_verse has one row per verse.
     */
    public static final String TABLE_BOOK_CHAPTER = "Chapter";
    public static final String TABLE_BOOK_SUBCHAPTER = "SubChapter";
    public static final String TABLE_CHAPTER = "bible_chapter";
    public static final String TABLE_VERSE = "bible_verse";
    /**
     * "id" is the key column of the Chapter table, while COLUMN_ID ("_id") is the key of
     * bible_chapter and bible_verse; the two must not be swapped.
     */
    public static final String _ID = "id";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NUM = "num";
    public static final String COLUMN_CHAPTER_ID = "chapter_id";
    public static final String COLUMN_CHAPTER_NUM = "chapter_num";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_NOTE_DATE = "note_date";
    public static final String COLUMN_BOOKMARK_DATE = "bookmark_date";
    public static final String COLUMN_HIGHLIGHT_DATE = "highlight_date";
    public static final String COLUMN_READ_PLAN = "readingplan";

    public static final String COLUMN_BOOKMARK = "bookmark";
    /**
     * Each ALTER statement adds one nullable column to bible_verse; checkDatabaseVersion runs them
     * once after the copy, and SQLite rejects adding a column that already exists, so they cannot
     * be replayed on the same file.
     */
    private static final String DATABASE_BOOKMARK = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_BOOKMARK + " INTEGER;";

    public static final String COLUMN_HIGHLIGHT = "highlight";
    private static final String DATABASE_HIGHLIGHT = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_HIGHLIGHT + " INTEGER;";

    public static final String COLUMN_NOTE = "note";
    private static final String DATABASE_NOTE = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_NOTE + " TEXT;";

    private static final String DATABASE_BOOKMARK_DATE = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_BOOKMARK_DATE + " INTEGER;";

    private static final String DATABASE_HIGHLIGHT_DATE = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_HIGHLIGHT_DATE + " INTEGER;";

    private static final String DATABASE_NOTE_DATE = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_NOTE_DATE + " INTEGER;";

    private static final String DATABASE_READ_PLAN = "ALTER TABLE " + TABLE_VERSE + " ADD COLUMN " + COLUMN_READ_PLAN + " INTEGER;";

    public static final String COLUMN_TITLE = "title";
    private final Context mContext;

    private SQLiteDatabase mDataBase;

    /**
     * Chapter id to title, filled once by getChapterNameMap and never cleared; the same instance
     * is returned to callers.
     */
    private Map<Integer, String> mNameMap;

    /**
     * Global sub chapter position (1-based) to chapter result, rebuilt by every
     * getChapterByPosition call.
     */
    private HashMap<Integer, ChapterSubChapterResult> listChapterByPosition;
    /**
     * Keys are either a Chapter id or "SB_" plus two SubChapter columns, mapped to the flattened
     * list position computed by getPositionByChapter(String).
     */
    private HashMap<String, Integer> listPositionByChapterBook;
    /**
     * Cache for getPositionByChapter(int, int); lookups scan the keys and compare chapter and sub
     * chapter fields, so matching does not depend on how ChapterSubChapter hashes.
     */
    private HashMap<ChapterSubChapter, Integer> listPositionChapter;
    /**
     * Cache for getChapterNameById; only titles that were found are stored, so missing ids are
     * queried again each time.
     */
    private HashMap<Long, String> listChapterNameId;

    private String columTitle;
    private String columName;
    /**
     * Zero means "not computed yet"; getTotalPagesCount fills it, and a real sum of zero would be
     * recomputed on every call.
     */
    int pagesCount;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DataBaseHelper(Context context) {

        // The null factory uses the default cursor factory; the name and version decide which file
        // the framework opens and when onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // Derives the folder from the framework's own database path, so the copied file lands
        // where getReadableDatabase and getWritableDatabase look for DATABASE_NAME.
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
        listChapterByPosition = new HashMap<Integer, ChapterSubChapterResult>();

        listPositionByChapterBook = new HashMap<String, Integer>();
        listPositionChapter = new HashMap<>();
        listChapterNameId = new HashMap<>();

        mNameMap = new HashMap<>();
        columName = null;

    }

    /**
     * Copies the asset database only when no file exists at DB_PATH + DATABASE_NAME; an existing
     * file is kept as it is, user columns included.
     */
    public void createDataBase() throws IOException {

        // If database not exists copy it from the assets

        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening and closing a readable database first makes the framework create the
            // databases folder and an empty file, so the FileOutputStream in copyDataBase has a
            // directory to write into.
            this.getReadableDatabase();
            this.close();
            try {
                // Copy the database from assests
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                // A copy IOException is rethrown as an unchecked Error, so it escapes past callers
                // that only catch IOException.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    // Check that the database exists in the app's database folder
    private boolean checkDataBase() {
        // Only the file's existence is tested; its size and contents are not inspected.
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }

    public void checkDatabaseVersion() {
        // Runs all seven ALTER statements in this order on the writable database; if one throws
        // SQLException, the statements after it are not run and the exception reaches the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(DATABASE_BOOKMARK);
        db.execSQL(DATABASE_HIGHLIGHT);
        db.execSQL(DATABASE_NOTE);

        db.execSQL(DATABASE_BOOKMARK_DATE);
        db.execSQL(DATABASE_HIGHLIGHT_DATE);
        db.execSQL(DATABASE_NOTE_DATE);

        db.execSQL(DATABASE_READ_PLAN);
    }

    // Copy the database from assets
    private void copyDataBase() throws IOException {
        // Streams the asset into the target path in 1024-byte chunks; the loop ends when read
        // returns 0 or -1.
        InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
        String outFileName = DB_PATH + DATABASE_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
        // Adds the user-data columns right after the copy, so a freshly copied file always gets
        // bookmark, highlight, note, their dates and readingplan before any query uses them.
        checkDatabaseVersion();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only bible_chapter and then calls the empty onCreate, so after a version bump that
        // table is gone until something recreates it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTER);
        onCreate(db);
    }

    /**
     * Many methods end with closeDB or db.close, and getWritableDatabase hands back the helper's
     * shared instance, so the handle held here can already be closed; the isOpen check reopens it
     * in that case.
     */
    private SQLiteDatabase getDb() {
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = this.getWritableDatabase();
        }
        return mDataBase;
    }

    /**
     * Requires getDb to have run at least once, since mDataBase starts null; the next getDb call
     * reopens the handle.
     */
    public void closeDB() {
        mDataBase.close();
    }

    /**
     * Intentionally empty: the schema arrives with the copied asset file, so nothing is created
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Brings Total amount for pagination
     */
    public int getTotalPagesCount() {

        // Returns the cached sum once it is non-zero, so later calls skip the query.
        if (pagesCount != 0) {
            return pagesCount;
        } else {
            Cursor cursor = null;
            // sum(num) counts every sub chapter across all chapters; for example, rows with num 50
            // and 40 give 90. The aggregate returns a single row, so the loop body runs once.
            cursor = getDb().rawQuery("SELECT sum(num) as suma FROM " + TABLE_CHAPTER, null);
            if (cursor != null) {
                try {
                    if (!cursor.isClosed()) {
                        if (cursor.moveToFirst()) {
                            do {
                                pagesCount = cursor.getInt(cursor.getColumnIndexOrThrow("suma"));
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Throwable ex) {
                    // Any error while reading is absorbed here: the cursor is closed and
                    // pagesCount keeps its previous value.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            cursor.close();
            // Closes the shared handle; the next getDb call reopens it.
            closeDB();
            return pagesCount;
        }
    }

    /**
     * Get a cursor at the right position to show the sub chapters that come after pPosition.
     */
    public Cursor getChapterTextStart(final int pPal, final int pChapter, final int pPosition) {
        // Returns an open cursor over the verses of one sub chapter whose position is strictly
        // greater than pPosition, ascending. The caller must close it, and the handle is left
        // open. A pPosition of 0 yields the whole sub chapter when positions start at 1.
        try {
            final String[] selectionArgs = new String[]{"" + pPal, "" + pChapter, "" + pPosition};
            return getDb().rawQuery("SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " + COLUMN_CHAPTER_NUM + " = ? AND " + COLUMN_POSITION + " > ? ORDER BY " + COLUMN_POSITION, selectionArgs);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Get chapter details given a global position.
     */
    public ChapterSubChapterResult getChapterByPosition(int pPosition) {

        // Rebuilds listChapterByPosition on each call by walking bible_chapter in cursor order and
        // numbering sub chapters 1, 2, 3 and onward. For example, rows (id 1, num 3) and (id 2,
        // num 2) map positions 1 to 3 onto chapter 1, sub chapters 1 to 3, and positions 4 and 5
        // onto chapter 2, sub chapters 1 and 2. Position 0, or any position past the total,
        // returns null.
        Cursor cursor = null;
        cursor = getDb().rawQuery("SELECT * FROM " + TABLE_CHAPTER, null);

        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        int pos = 0;
                        do {
                            int num = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NUM));
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));

                            for (int i = 1; i <= num; i++) {
                                pos++;
                                // The id is passed both as the chapter and as the third
                                // constructor argument; the title comes from the same
                                // bible_chapter row.
                                ChapterSubChapterResult result = new ChapterSubChapterResult(id, i, id, title);
                                listChapterByPosition.put(pos, result);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Throwable ex) {
                if (cursor != null) cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor.close();
        closeDB();
        return listChapterByPosition.get(pPosition);
    }


    public ArrayList<ChapterSubChapterResult> getReadingPlan() {
        // Walks bible_chapter the same way as getChapterByPosition but returns a list, so index i
        // holds global position i + 1; for example, index 3 is the fourth sub chapter overall.
        ArrayList<ChapterSubChapterResult> listResult = new ArrayList<ChapterSubChapterResult>();
        Cursor cursor = null;
        cursor = getDb().rawQuery("SELECT * FROM " + TABLE_CHAPTER, null);
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            int num = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NUM));
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
                            for (int i = 1; i <= num; i++) {
                                ChapterSubChapterResult result = new ChapterSubChapterResult(id, i, id, title);
                                listResult.add(result);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Throwable ex) {
                if (cursor != null) cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor.close();
        closeDB();
        return listResult;
    }

    public ArrayList<ChapterItem> getChapter() {
        // Reads the id, mode and title of every bible_chapter row. The closing db.close shuts the
        // helper's shared instance, which is the same object getDb may be holding.
        ArrayList<ChapterItem> chapterList = new ArrayList<ChapterItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAPTER, null);
        if (cursor.moveToFirst()) {
            do {
                ChapterItem tmpChapt = new ChapterItem();
                tmpChapt.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                tmpChapt.setMode(cursor.getInt(cursor.getColumnIndexOrThrow("mode")));
                tmpChapt.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
                chapterList.add(tmpChapt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return chapterList;
    }

    /**
     * Lists the distinct sub chapters of a chapter.
     */
    public ArrayList<ChapterItem> getSubChapter(int pPal) {
        // GROUP BY chapter_num yields one row per distinct sub chapter of the chapter; the other
        // selected columns come from an arbitrary row of each group, as SQLite allows.
        ArrayList<ChapterItem> veList = new ArrayList<ChapterItem>();
        String selectQuery = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? GROUP BY " + COLUMN_CHAPTER_NUM;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"" + pPal});
        if (cursor.moveToFirst()) {
            do {
                ChapterItem tmpChapt = new ChapterItem();
                tmpChapt.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)));
                tmpChapt.setNum(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                // The title is the sub chapter number read as text, so sub chapter 12 shows as
                // "12".
                tmpChapt.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                veList.add(tmpChapt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return veList;
    }

    public ArrayList<ChapterItem> getSubSubChapter(int pPal, int pChapter) {
        // One item per verse of the given sub chapter, and the title is the verse position in text
        // form; for example, position 7 becomes "7".
        ArrayList<ChapterItem> veList = new ArrayList<ChapterItem>();
        String selectQuery = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " + COLUMN_CHAPTER_NUM + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"" + pPal, "" + pChapter});
        if (cursor.moveToFirst()) {
            do {
                ChapterItem tmpChapt = new ChapterItem();
                tmpChapt.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)));
                tmpChapt.setNum(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                tmpChapt.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                veList.add(tmpChapt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return veList;
    }

    public ArrayList<BookMarkItem> getBookMark() {
        // Lists every verse with a non-null bookmark, newest bookmark_date first. Each row also
        // looks up its chapter title through getChapterNameById, whose cache keeps repeated
        // chapters to one query each.
        ArrayList<BookMarkItem> veList = new ArrayList<BookMarkItem>();
        String selectQuery = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_BOOKMARK + " IS NOT NULL ORDER BY " + COLUMN_BOOKMARK_DATE + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                BookMarkItem item = new BookMarkItem();
                item.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)));
                item.setSubcategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT)));
                item.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BOOKMARK_DATE)));
                item.setChapterName(getChapterNameById(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID))));
                veList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return veList;
    }

    public ArrayList<BookMarkItem> getNotes() {
        // Same as getBookMark but keyed on a non-null note and ordered by note_date, newest first;
        // the note text is copied into the item as well.
        ArrayList<BookMarkItem> veList = new ArrayList<BookMarkItem>();
        String selectQuery = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_NOTE + " IS NOT NULL ORDER BY " + COLUMN_NOTE_DATE + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                BookMarkItem item = new BookMarkItem();
                item.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)));
                item.setSubcategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT)));
                item.setNote(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NOTE)));
                item.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NOTE_DATE)));
                item.setChapterName(getChapterNameById(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID))));
                veList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return veList;
    }

    public ArrayList<BookMarkItem> getHighlights(int pColor) {
        // A pColor of 0 selects every highlighted verse; any other value must equal the stored
        // highlight exactly. For example, 3 builds "highlight = 3". Results are ordered by
        // highlight_date, newest first.
        ArrayList<BookMarkItem> veList = new ArrayList<BookMarkItem>();
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT * FROM " + TABLE_VERSE + " WHERE ");
        if (pColor == 0) {
            selectQuery.append(COLUMN_HIGHLIGHT + " IS NOT NULL");
        } else {
            selectQuery.append(COLUMN_HIGHLIGHT + " = " + pColor);
        }
        selectQuery.append(" ORDER BY " + COLUMN_HIGHLIGHT_DATE + " DESC");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                BookMarkItem item = new BookMarkItem();
                item.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)));
                item.setSubcategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT)));
                item.setColor(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HIGHLIGHT)));
                item.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                item.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_HIGHLIGHT_DATE)));
                item.setChapterName(getChapterNameById(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID))));
                veList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return veList;
    }

    /**
     * Returns the global position  of a verse given its chapter and sub chapter.
     */
    public int getPositionByChapter(final int pPal, final int subChapter) {

        // Checks the cache first by scanning its keys for a matching chapter and sub chapter. A
        // hit returns at once, even if the database has changed since.
        if (listPositionChapter.size() > 0) {
            Integer r = null;
            for (ChapterSubChapter entry : listPositionChapter.keySet()) {
                if (entry.getChapter() == pPal && entry.getSubChapter() == subChapter) {
                    r = listPositionChapter.get(entry);
                    break;
                }
            }
            if (r != null) {
                return r;
            }
        }

        // Sums num for every bible_chapter row whose _id is below pPal, which relies on the cursor
        // returning rows in ascending id order. It then adds the sub chapter offset within pPal.
        // For example, nums 50 then 40 with pPal 2, subChapter 3 and the lowest chapter_num 1 give
        // 50 + 3 - 0 = 53.
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT * FROM " + TABLE_CHAPTER, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        while (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)) < pPal) {
                            result += cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NUM));

                            // When no row reaches pPal, the cursor stays on the last row, and its
                            // num and the sums so far are used.
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                        int num = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NUM));
                        if (subChapter <= num) {
                            // getStartSubChapter(pPal) subtracts min - 1 when a chapter's
                            // numbering starts above 1. For example, with lowest chapter_num 5,
                            // subChapter 7 adds 7 - 4 = 3 to the running sum.
                            result = result + subChapter - getStartSubChapter(pPal);
                        } else {
                            // For a subChapter beyond num, the result is the running sum plus num
                            // minus getStartSubChapter(pPal, subChapter + 1). With num 40, min 5,
                            // max 44 and subChapter 42, that is sum + 40 - (44 - 43) = sum + 39.
                            // With min 1, the subtraction is 0.
                            result = result + num - getStartSubChapter(pPal, subChapter + 1);
                        }
                    }
                }
                cursor.close();
            }
            // The computed value is cached under a new ChapterSubChapter key, so the next call
            // with the same pair returns it without touching the database.
            listPositionChapter.put(new ChapterSubChapter(pPal, subChapter), result);
            return result;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    /**
     * Verse position in a sub chapter given its chapter and sub chapter.
     */
    public int getPositionByChapter(final int pPal, final int subChapter, final int position) {
        // Returns the position value of the matching verse, which equals the position argument
        // whenever such a verse exists, and 0 otherwise. The three ints are placed straight into
        // the SQL text.
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT " + COLUMN_POSITION + " FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + "=" + pPal + " AND " + COLUMN_CHAPTER_NUM + "=" + subChapter + " AND " + COLUMN_POSITION + "=" + position, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            result = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION));
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }

        return result;
    }

    /**
     * We pass the starting position of a particular sub chapter.
     */
    public int getStartSubChapter(int pPal, int subChapter) {
        // Reads the lowest and highest chapter_num of the chapter. The result stays 0 unless the
        // lowest is above 1, and then it equals max - subChapter. For example, min 5, max 44 and
        // subChapter 43 give 44 - 5 - 38 = 1.
        int min = -1, max = -1;
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT min(" + COLUMN_CHAPTER_NUM + ") AS " + "min" + ", max(" + COLUMN_CHAPTER_NUM + ") AS " + "max" + " FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + "=" + pPal, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            min = cursor.getInt(cursor.getColumnIndexOrThrow("min"));
                            max = cursor.getInt(cursor.getColumnIndexOrThrow("max"));
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
            }
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }

        if (min > 1) {
            result = max - min - (subChapter - min);
        }

        return result;
    }

    public int getStartSubChapter(int pPal) {
        // Returns min - 1 when the chapter's sub chapter numbering starts above 1, and 0
        // otherwise. For example, a lowest chapter_num of 5 gives 4, and a lowest of 1 gives 0.
        int min = -1;
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT min(" + COLUMN_CHAPTER_NUM + ") AS " + "min" + " FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + "=" + pPal, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            min = cursor.getInt(cursor.getColumnIndexOrThrow("min"));
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
            }
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }

        if (min > 1) {
            result = min - 1;
        }

        return result;
    }

    public TreeSet<Integer> getHeadsSet(int pPal, int subChapter) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + pPal, "" + subChapter};
            // Collects the positions of every verse in one sub chapter; the TreeSet drops
            // duplicate positions and keeps them in ascending order.
            cursor = getDb().rawQuery("SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " + COLUMN_CHAPTER_NUM + " = ?", selectionArgs);
            TreeSet<Integer> headsSet = new TreeSet<Integer>();
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            headsSet.add(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
            return headsSet;

        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    /**
     * Returns a cursor on the verse at the given chapter, sub chapter and position.
     */
    public Cursor getPosCursor(int pPal, int subChapter, int position) {

        // Returns an open cursor over the verse or verses at one exact chapter, sub chapter and
        // position, with values bound as arguments; the caller closes it.
        String[] selectionArgs = new String[]{"" + pPal, "" + subChapter, "" + position};
        String query = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " + COLUMN_CHAPTER_NUM +
                " = ?  AND " + COLUMN_POSITION + " = ?";

        try {
            return getDb().rawQuery(query, selectionArgs);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Returns the row id of a verse given its chapter, sub chapter and position.
     */
    public int getPositionIdByChapter(int pPal, int subChapter, int position) {
        // moveToNext on a new cursor lands on the first row, so the _id of the first matching
        // verse is returned; when no row matches, the method returns 0.
        Cursor cursor = getPosCursor(pPal, subChapter, position);
        if (cursor == null) {
            return 0;
        }
        if (!cursor.isClosed()) {
            if (cursor.moveToNext()) {
                int result = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                cursor.close();
                return result;
            }
        }
        cursor.close();
        return 0;
    }

    /**
     * Toggles the bookmark of a verse.
     */
    public void addRemoveBookmark(final long chapterId) {

        // Toggles the mark on the bible_verse row whose _id equals chapterId. A null bookmark
        // becomes 1, stamped with the current time in milliseconds. A set bookmark becomes NULL
        // while bookmark_date keeps its old value. If no row matches, nothing changes.
        try {
            Cursor cursor = null;
            String[] selectionArgs = new String[]{"" + chapterId};

            String query = "SELECT * FROM " + TABLE_VERSE + " WHERE " +
                    COLUMN_ID + " = ? ";

            cursor = getDb().rawQuery(query, selectionArgs);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    if (cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_BOOKMARK))) {
                        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_BOOKMARK + " = 1" + ", " + COLUMN_BOOKMARK_DATE + " = " + System.currentTimeMillis() + " WHERE " + COLUMN_ID + " = " + chapterId);
                    } else {
                        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_BOOKMARK + " = NULL" + " WHERE " + COLUMN_ID + " = " + chapterId);
                    }
                }
            }
            cursor.close();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public void addHighLight(final long chapterId, int color) {
        // Overwrites the color and restamps highlight_date even when the verse is already
        // highlighted; the color and id are concatenated into the SQL as numbers.
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_HIGHLIGHT + " = " + color + ", " + COLUMN_HIGHLIGHT_DATE + " = " + System.currentTimeMillis() + " WHERE " + COLUMN_ID + " = " + chapterId);
    }

    public void addReadingPlan(final int chapterId) {
        // Marks one verse row, by _id, as part of the reading plan with the value 1;
        // getReadingPlanSelected and getUpdateRecords read this flag.
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_READ_PLAN + " =  1 WHERE " + COLUMN_ID + " = " + chapterId);
    }

    public void removeReadingPlan(final int chapterId) {
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_READ_PLAN + " =  NULL WHERE " + COLUMN_ID + " = " + chapterId);
    }

    public void removeReadingPlanAll() {
        // Clears every reading plan flag in bible_verse in one statement; only rows currently
        // equal to 1 are touched.
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_READ_PLAN + " = NULL WHERE " + COLUMN_READ_PLAN + " = 1");
    }

    public void removeHighLight(final long chapterId) {
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_HIGHLIGHT + " = NULL WHERE " + COLUMN_ID + " = " + chapterId);
    }

    public int getVerseId(int pPal, int subChapter) {
        // Returns the smallest _id among the verses of one sub chapter, which is the row id of the
        // first stored verse there. The method closes the shared handle afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        int res = 0;
        Cursor cursor = db.rawQuery("SELECT min(" + COLUMN_ID + ") AS " + "min" + " FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + "=? AND " + COLUMN_CHAPTER_NUM + "=?", new String[]{"" + pPal, "" + subChapter});
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(cursor.getColumnIndexOrThrow("min"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return res;
    }

    public ArrayList<ChapterSubChapterResult> getReadingPlanSelected() {
        // Emits one result per verse flagged readingplan = 1, with the chapter, the sub chapter
        // and the flag value (1 here) and an empty title, so a sub chapter with several flagged
        // verses appears several times.
        ArrayList<ChapterSubChapterResult> listResult = new ArrayList<ChapterSubChapterResult>();
        Cursor cursor = null;
        cursor = getDb().rawQuery("select " + COLUMN_CHAPTER_ID + "," + COLUMN_CHAPTER_NUM + "," + COLUMN_READ_PLAN + " from " + TABLE_VERSE + " where " + COLUMN_READ_PLAN + "=1", null);
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            int chapter = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID));
                            int sChapter = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM));
                            int res = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_READ_PLAN));
                            ChapterSubChapterResult result = new ChapterSubChapterResult(chapter, sChapter, res, "");
                            listResult.add(result);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Throwable ex) {
                if (cursor != null) cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor.close();
        closeDB();
        return listResult;
    }

    /**
     * Returns book name for  a specific chapter's id.
     */
    public String getChapterNameById(final long pId) {

        // Returns the cached title when present; otherwise it queries bible_chapter and caches the
        // title it finds. An unknown id returns an empty string and is not cached.
        String result = "";

        if (listChapterNameId.size() > 0) {
            String cached = listChapterNameId.get(pId);
            if (cached != null) {
                return cached;
            }
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + pId};
            String query = "SELECT * FROM " + TABLE_CHAPTER + " WHERE " + COLUMN_ID + " = ?";

            cursor = getDb().rawQuery(query, selectionArgs);
            if (cursor == null) {
                return result;
            }
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
                    cursor.close();
                    listChapterNameId.put(pId, result);
                    return result;
                }
            }
            cursor.close();
            return result;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    /**
     * Returns verse text for  a specific chapter, subchapter number and position.
     */
    public String getText(final int pPalNum, final int pCapNum, final int pPos) {
        // Text of the first verse at the exact chapter, sub chapter and position, or an empty
        // string when there is none.
        String result = "";
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + pPalNum, "" + pCapNum, "" + pPos};
            String query = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " + COLUMN_CHAPTER_NUM + " = ? AND " + COLUMN_POSITION + " = ?";

            cursor = getDb().rawQuery(query, selectionArgs);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT));
                    cursor.close();
                    return result;
                }
            }
            cursor.close();
            return result;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    public String getNote(final int pPalNum, final int pCapNum, final int pPos) {
        // Returns the note of the first matching verse. The result is null both when no verse
        // matches and when the verse has no note.
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + pPalNum, "" + pCapNum, "" + pPos};
            String query = "SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_CHAPTER_ID + " = ? AND " +
                    COLUMN_CHAPTER_NUM + " = ?  AND " + COLUMN_POSITION + " = ?";

            cursor = getDb().rawQuery(query, selectionArgs);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    String result = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NOTE));
                    cursor.close();
                    return result;
                }
            }
            cursor.close();
            return null;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    public void addNote(final long id, final String note) {
        // Doubling single quotes keeps the note a valid SQL string literal; for example, It's is
        // written as 'It''s'. A null note makes replace throw NullPointerException.
        String n = note.replace("'", "''");
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_NOTE + " = '" + n + "',"  + COLUMN_NOTE_DATE + " = " + System.currentTimeMillis()  +" WHERE " + COLUMN_ID + " = " + id);
    }

    public void removeNote(final long id) {
        getDb().execSQL("UPDATE " + TABLE_VERSE + " SET " + COLUMN_NOTE + " = NULL WHERE " + COLUMN_ID + " = " + id);
    }

    public Map<Integer, String> getChapterNameMap() {
        // Fills the map once from bible_chapter and afterwards returns the same instance. On
        // SQLException it returns whatever is in the map, possibly empty, so the next call tries
        // again.
        if (mNameMap.size() > 0) {
            return mNameMap;
        }
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT * FROM " + TABLE_CHAPTER, null);

            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    do {
                        mNameMap.put(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)), cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
                    } while (cursor.moveToNext());
                    cursor.close();
                    return mNameMap;
                }
            }
            cursor.close();
            return mNameMap;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            return mNameMap;
        }
    }

    public Cursor searchText(final String pText, final boolean exact) {
        Cursor cursor = null;
        // Returns null only when checkSearchText rejects the input, which happens for a lone "<"
        // or ">".
        if (checkSearchText(pText)) {
            try {
                String finalText = pText;
                // Quotes are doubled for the SQL literal, and each "?" is preceded by "/", the
                // ESCAPE character declared in every LIKE below.
                finalText = finalText.replace("'", "''");
                finalText = finalText.replace("?", "/?");

                // In word mode, every word must occur in the text, giving one parenthesised clause
                // per word joined by AND. For example, "love one" builds two clauses. In exact
                // mode, the whole input is one clause.
                String[] words = getWords(finalText, exact);
                StringBuilder query = new StringBuilder();
                query.append("SELECT * FROM " + TABLE_VERSE + " WHERE ");
                for (int i = 0; i < words.length; i++) {
                    // Each word is tried both upper-cased against UPPER(text) and lower-cased
                    // against LOWER(text), and a verse matches on either. "AND" needs no
                    // surrounding spaces because each clause ends with ")" and the next starts
                    // with a space.
                    query.append(" ( " + " UPPER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toUpperCase() + "%' ESCAPE '/' " + "OR LOWER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toLowerCase() + "%' ESCAPE '/' " + ")");
                    if (i < words.length - 1) {
                        query.append("AND");
                    }
                }
                // Appends the extra condition produced by SqlHtmlTagUtil for the text column and
                // the escaped words.
                query.append(SqlHtmlTagUtil.getIgnoreTagsAndAttributeQuery("text", words));
                cursor = getDb().rawQuery(query.toString(), null);
                // The wrapper receives the original, unescaped words, the exact flag and the index
                // of the text column; the caller owns the returned cursor.
                return new SearchCursorWrapper(cursor, getWords(pText, exact), exact, new int[]{cursor.getColumnIndex(COLUMN_TEXT)});
            } catch (SQLException ex) {
                throw ex;
            }
        }
        return null;
    }

    public Cursor searchTextFromBook(final String pText, int mode, final boolean exact) {
        // A rejected search text returns null before any query runs.
        if (!checkSearchText(pText)) return null;

        String finalText = pText;
        finalText = finalText.replace("'", "''");
        finalText = finalText.replace("?", "/?");

        StringBuilder restri = new StringBuilder();
        restri.append("( ");
        try {
            String[] selectionArgs = new String[]{"" + mode};
            // Collects every bible_chapter id with the given mode into an OR list. For example,
            // ids 1 and 2 give "( chapter_id = 1 OR chapter_id = 2 )". If no chapter has that
            // mode, the method returns null.
            Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_CHAPTER + " WHERE mode = ?", selectionArgs);
            if (cursor != null) {
                if (cursor.isClosed() || !cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                restri.append(COLUMN_CHAPTER_ID + " = " + cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                while (cursor.moveToNext()) {
                    restri.append(" OR " + COLUMN_CHAPTER_ID + " = " + cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                }
                cursor.close();
            }
            restri.append(" )");
            try {
                String[] words = getWords(finalText, exact);
                StringBuilder query = new StringBuilder();
                // The word clauses are wrapped in one pair of parentheses so that the trailing
                // "AND" restriction applies to all of them together.
                query.append("SELECT * FROM " + TABLE_VERSE + " WHERE (");

                for (int i = 0; i < words.length; i++) {
                    query.append(" ( " + " UPPER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toUpperCase() + "%' ESCAPE '/' " + "OR LOWER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toLowerCase() + "%' ESCAPE '/' " + ")");
                    if (i < words.length - 1) {
                        query.append("AND");
                    }
                }
                query.append(") AND " + restri);
                query.append(SqlHtmlTagUtil.getIgnoreTagsAndAttributeQuery("text", words));
                cursor = getDb().rawQuery(query.toString(), null);
                // Returns the wrapped cursor for the caller to close, built the same way as in
                // searchText.
                return new SearchCursorWrapper(cursor, getWords(pText, exact), exact, new int[]{cursor.getColumnIndex(COLUMN_TEXT)});
            } catch (SQLException ex) {
                throw ex;
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public Cursor searchTextInChapter(final String pText, int pChapter, final boolean exact) {
        if (!checkSearchText(pText)) return null;

        try {
            // The chapter id is passed as the selection argument for the "chapter_id = ?"
            // placeholder, while the words are escaped and inlined as in searchText.
            String[] selectionArgs = new String[]{"" + pChapter};

            String finalText = pText;
            finalText = finalText.replace("'", "''");
            finalText = finalText.replace("?", "/?");
            String[] words = getWords(finalText, exact);
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM " + TABLE_VERSE + " WHERE (");
            for (int i = 0; i < words.length; i++) {
                query.append(" ( " + " UPPER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toUpperCase() + "%' ESCAPE '/' " + "OR LOWER(" + COLUMN_TEXT + ") LIKE " + "'%" + words[i].toLowerCase() + "%' ESCAPE '/' " + ")");
                if (i < words.length - 1) {
                    query.append("AND");
                }
            }
            query.append(")" + " AND " + COLUMN_CHAPTER_ID + " = ?");
            query.append(SqlHtmlTagUtil.getIgnoreTagsAndAttributeQuery("text", words));
            Cursor cursor = getDb().rawQuery(query.toString(), selectionArgs);
            // The wrapper gets the words split from the raw text, not the escaped ones, so
            // matching inside the wrapper sees the user's input.
            return new SearchCursorWrapper(cursor, getWords(pText, exact), exact, new int[]{cursor.getColumnIndex(COLUMN_TEXT)});

        } catch (SQLException ex) {
            throw ex;
        }
    }

    private String[] getWords(final String pText, final boolean exact) {
        // Non-exact mode splits on single spaces. Java drops trailing empty pieces but keeps inner
        // and leading ones, so "a  b" becomes ["a", "", "b"], and the empty word builds a '%%'
        // clause that every non-null text satisfies.
        if (!exact) {
            return pText.split(" ");
        } else {
            return new String[]{pText};
        }
    }

    private boolean checkSearchText(final String pText) {
        // Only a one-character "<" or ">" is refused; any other text passes. pText must be
        // non-null.
        if (pText.length() == 1) {
            return !(pText.equals("<") || pText.equals(">"));
        }
        return true;
    }

    public SearchResult getVerseById(int pId) {
        // Returns the chapter, sub chapter and position of the verse with this _id, or null when
        // none exists.
        SearchResult matchVerse = null;
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + pId};

            String query = "SELECT * FROM " + TABLE_VERSE + " WHERE " +
                    COLUMN_ID + " = ? ";

            cursor = getDb().rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        matchVerse = new SearchResult(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_ID)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER_NUM)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION)));
                    }
                }
                cursor.close();
            }

            return matchVerse;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    /**
     * Get cursor for the first two records
     */
    public Cursor getFirstText() {
        // Opens a cursor over the two verses with the lowest _id; the caller closes it.
        try {
            String order = " ORDER BY " + COLUMN_ID + " Limit 2";

            return getDb().rawQuery("SELECT * FROM " + TABLE_VERSE + order, null);

        } catch (SQLException ex) {
            throw ex;
        }
    }

    public List<UpdateRecord> getUpdateRecords() {
        // Exports every verse carrying any user mark. Each nullable column is read through isNull,
        // so an unset value stays null in the record rather than becoming 0, and updateRecords can
        // then tell set values from unset ones.
        Cursor cursor = getDb().rawQuery("SELECT * FROM " + TABLE_VERSE + " WHERE " + COLUMN_BOOKMARK + " IS NOT NULL OR " + COLUMN_HIGHLIGHT + " IS NOT NULL OR "
                + COLUMN_NOTE + " IS NOT NULL OR " + COLUMN_READ_PLAN + " IS NOT NULL", null);
        List<UpdateRecord> records = new ArrayList<>();

        // On an empty result, moveToFirst leaves the cursor past the end, so the loop body never
        // runs and the list comes back empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            int bookmarkColumnIndex = cursor.getColumnIndex(COLUMN_BOOKMARK);
            int bookmarkDateColumnIndex = cursor.getColumnIndex(COLUMN_BOOKMARK_DATE);

            int highlightColumnIndex = cursor.getColumnIndex(COLUMN_HIGHLIGHT);
            int highlightDateColumnIndex = cursor.getColumnIndex(COLUMN_HIGHLIGHT_DATE);
            int noteColumnIndex = cursor.getColumnIndex(COLUMN_NOTE);
            int noteDateColumnIndex = cursor.getColumnIndex(COLUMN_NOTE_DATE);
            int readColumnIndex = cursor.getColumnIndex(COLUMN_READ_PLAN);

            Integer bookmark = !cursor.isNull(bookmarkColumnIndex) ? cursor.getInt(bookmarkColumnIndex) : null;
            Long bookmarkDate = !cursor.isNull(bookmarkDateColumnIndex) ? cursor.getLong(bookmarkDateColumnIndex) : null;
            Integer highlight = !cursor.isNull(highlightColumnIndex) ? cursor.getInt(highlightColumnIndex) : null;
            Long highlightDate = !cursor.isNull(highlightDateColumnIndex) ? cursor.getLong(highlightDateColumnIndex) : null;
            String note = !cursor.isNull(noteColumnIndex) ? cursor.getString(noteColumnIndex) : null;
            Long noteDate = !cursor.isNull(noteDateColumnIndex) ? cursor.getLong(noteDateColumnIndex) : null;
            Integer read = !cursor.isNull(readColumnIndex) ? cursor.getInt(readColumnIndex) : null;

            UpdateRecord record = new UpdateRecord(id, bookmark, highlight, note, bookmarkDate, highlightDate, noteDate, read);
            records.add(record);

            cursor.moveToNext();
        }

        if (cursor != null) cursor.close();

        return records;
    }

    public void updateRecords(List<UpdateRecord> records) {
        // Re-applies each record's non-null fields to the verse with the same _id. The bookmark,
        // highlight and note fields each carry their date along. A null date prints as null, which
        // SQLite reads as the NULL keyword.
        for (final UpdateRecord record : records) {
            String sql = "UPDATE " + TABLE_VERSE + " SET ";
            List<String> assignments = new ArrayList<String>();
            String whereClause = " WHERE " + COLUMN_ID + " = ";

            if (record.getBookmark() != null) {
                assignments.add(COLUMN_BOOKMARK + " = " + record.getBookmark() + ", " + COLUMN_BOOKMARK_DATE + " = " + record.getBookmarkDate() + " ");
            }
            if (record.getHighlight() != null) {
                assignments.add(COLUMN_HIGHLIGHT + " = " + record.getHighlight() + ", " + COLUMN_HIGHLIGHT_DATE + " = " + record.getHighlightDate() + " ");
            }
            if (record.getNote() != null) {
                // The note's single quotes are doubled so the value survives as a SQL string
                // literal.
                assignments.add(COLUMN_NOTE + " = '" + record.getNote().replace("'", "''") + "'" + ", " + COLUMN_NOTE_DATE + " = " + record.getNoteDate() + " ");
            }
            if (record.getRead() != null) {
                assignments.add(COLUMN_READ_PLAN + " = " + record.getRead());
            }

            // Joins one to four assignments with commas. For example, bookmark 1 with date 1000
            // plus read 1 for record 7 gives "UPDATE bible_verse SET bookmark = 1, bookmark_date =
            // 1000 , readingplan = 1 WHERE _id = 7".
            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
                case 4:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2) + ", " + assignments.get(3);
                    break;
            }
            sql = sql + whereClause + record.getId();
            getDb().execSQL(sql);
        }
    }

    public void updateRecordsDelete(List<UpdateRecord> records) {

        for (final UpdateRecord record : records) {
            String sql = "UPDATE " + TABLE_VERSE + " SET ";
            List<String> assignments = new ArrayList<String>();
            String whereClause = " WHERE " + COLUMN_ID + " = ";

            if (record.getBookmark() != null) {
                assignments.add(COLUMN_BOOKMARK + " = NULL, " + COLUMN_BOOKMARK_DATE + " = NULL ");
            }
            if (record.getHighlight() != null) {
                assignments.add(COLUMN_HIGHLIGHT + " = NULL, " + COLUMN_HIGHLIGHT_DATE + " = NULL ");
            }
            if (record.getNote() != null) {
                assignments.add(COLUMN_NOTE + " = NULL" + ", " + COLUMN_NOTE_DATE + " = NULL ");
            }
            if (record.getRead() != null) {
                assignments.add(COLUMN_READ_PLAN + " = NULL");
            }

            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
                case 4:
                    sql = "UPDATE " + TABLE_VERSE + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2) + ", " + assignments.get(3);
                    break;
            }
            sql = sql + whereClause + record.getId();
            getDb().execSQL(sql);
        }
    }

    /**
     * Get cursor for verse of day
     */
    public Cursor getVerseOfDay() {

        // Picks one verse at random on each call through ORDER BY RANDOM(); nothing ties the
        // choice to the day. The caller closes the cursor.
        try {
            String query = "SELECT * FROM " + TABLE_VERSE + " ORDER BY RANDOM() LIMIT 1";
            return getDb().rawQuery(query, null);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public ArrayList<ItemChapter> getContent() {
        // Builds a flattened list from Chapter by column index (0 id, 1 title, 2 content, 3 sub
        // chapter flag, 4 bookmark, 5 note). A chapter whose flag is "1" is replaced by its
        // SubChapter rows, in table order.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_CHAPTER;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                // Chapter rows flagged with "1" contribute only their SubChapter entries, not
                // themselves, which matches the numbering used by getPositionByChapter(String).
                if (cursor.getString(3).equals("1")) {
                    ArrayList<ItemChapter> subChapterList = getSubChapter(cursor.getString(0));
                    ItemChapterList.addAll(subChapterList);
                } else {
                    ItemChapterList.add(itemChapter);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;

    }

    /*
     * getting subchapter
     */

    public ArrayList<ItemChapter> getSubChapter(String ChapterID) {
        // SubChapter stores its columns in a different order from Chapter: index 2 feeds the sub
        // chapter flag and index 3 the content. The ChapterID is concatenated into the query.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where ChapterId=" + ChapterID;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public int getPositionByChapter(String chapterKey) {
        // Numbers entries in the same flattened order that getContent uses and stores them in
        // listPositionByChapterBook. For example, Chapter id 1 (flag 0) followed by id 2 (flag 1)
        // with sub rows 10 and 11 gives "1"→1, "SB_"+col2+"10"→2 and "SB_"+col2+"11"→3.
        SQLiteDatabase db = this.getWritableDatabase();
        int pos = 0;
        Cursor cursorChapter = db.rawQuery("SELECT * FROM " + TABLE_BOOK_CHAPTER, null);
        if (cursorChapter.moveToFirst()) {

            do {
                if (cursorChapter.getString(3).equals("1")) {
                    String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where ChapterId=" + cursorChapter.getString(0);
                    Cursor cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            pos++;
                            // Sub chapter keys are "SB_" followed by SubChapter column 2 and then
                            // column 0, so callers must build the key the same way.
                            listPositionByChapterBook.put("SB_" + cursor.getString(2) + cursor.getString(0), pos);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } else {
                    pos++;
                    listPositionByChapterBook.put(cursorChapter.getString(0), pos);
                }
            } while (cursorChapter.moveToNext());


        }
        cursorChapter.close();
        db.close();
        // The map lookup returns an Integer; an absent key makes the unboxing to int throw
        // NullPointerException.
        return listPositionByChapterBook.get(chapterKey);

    }

    public ArrayList<ItemChapter> getBookChapter() {
        // Same column mapping as getContent, but chapters with sub chapters are returned as they
        // are rather than expanded.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_CHAPTER;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getBookSubChapter(String ChapterID) {
        // Returns the SubChapter rows of one chapter with the same column mapping as
        // getSubChapter(String).
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where ChapterId=" + ChapterID;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public String getChapterTitle(String chapterId) {
        // Returns the Title of the last Chapter row with this id, or an empty string when none
        // matches.
        String title = "";
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Select Title FROM Chapter Where id=" + chapterId;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                title = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return title;
    }

    /**
     * Get cursor for the verses referenced by a book url
     */
    public Cursor getText(BookUrl contentUrl) {
        // Resolves the chapter through the first bible_chapter whose upper-cased title is LIKE
        // "%name%", then returns the verses of that sub chapter from the first to the last listed
        // position, inclusive. For example, positions ["3", "4", "5"] select 3 to 5.
        try {
            String query = "SELECT * FROM " + TABLE_VERSE + " WHERE (" + COLUMN_CHAPTER_ID + " IN" +
                    " (SELECT " + COLUMN_ID + " FROM " + TABLE_CHAPTER + " WHERE UPPER(" + COLUMN_TITLE + ")" + " LIKE " +
                    "?" + " LIMIT 1)) AND " + COLUMN_CHAPTER_NUM + " = ? AND " +
                    COLUMN_POSITION + " >= ? AND " + COLUMN_POSITION + " <= ? ORDER BY " + COLUMN_POSITION + " ASC";

            // Only the first and last entries of getPositions are used, so any positions in
            // between do not narrow the range. The caller closes the cursor.
            String[] selectionArgs = new String[]{"%" + contentUrl.getChapter() + "%", contentUrl.getChapterNum(), contentUrl.getPositions()[0],
                    contentUrl.getPositions()[contentUrl.getPositions().length - 1]};

            return getDb().rawQuery(query, selectionArgs);
        } catch (SQLException ex) {
            Log.e(TAG, "getText >>" + ex.toString());
            throw ex;
        }
    }

    public int getChapterIdByName(String chapterName) {
        // Exact title match against bible_chapter; when several rows match, the last one's _id
        // wins, and 0 means no match.
        int chapterId = 0;
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{"" + chapterName};
            String query = "SELECT * FROM " + TABLE_CHAPTER + " WHERE " + COLUMN_TITLE + " = ?";
            cursor = getDb().rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            chapterId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }

            return chapterId;
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    public Cursor getFav(String table_name, String column_name, int key) {
        // Returns an open cursor over the IsBookMark column of rows whose given column equals key
        // written as a quoted literal; the table and column names are inserted as given.
        final SQLiteDatabase db = this.getWritableDatabase();
        final String selectQuery = "SELECT " + "IsBookMark" + " FROM " + table_name + " WHERE " + column_name + "='" + key + "'";
        return db.rawQuery(selectQuery, null);
    }

    /*
     * Fav delete
     */
    public int updateFavDel(String table_name, String table_column_name, int IsBookMark, int key, String bookmarkdate) {
        // Writes IsBookMark and bookmarkdate through ContentValues on the rows whose column equals
        // key, and returns the number of rows updated.
        String whereClause = table_column_name + " = '" + key + "'";
        final SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cval = new ContentValues();
        cval.put("IsBookMark", IsBookMark);
        cval.put("bookmarkdate", bookmarkdate);
        return db.update(table_name, cval, whereClause, null);
    }

    /*
     * Getting All BookMark
     */
    public ArrayList<ItemChapter> getBookMarkChapter() {
        // Chapter rows with IsBookMark = 1, mapped like getContent, plus column 6 as the bookmark
        // date.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_CHAPTER + " where IsBookMark=1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                itemChapter.setBookmarkdate(cursor.getString(6));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getBookMarkSubChapter() {
        // SubChapter rows with IsBookMark = 1, using SubChapter's column order (2 flag, 3 content)
        // and column 6 as the bookmark date.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where IsBookMark=1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                itemChapter.setBookmarkdate(cursor.getString(6));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    /*
     *getting Note
	 */
    public String getNoteText(String table_name, String column_name, int key) {
        // Returns the note column of the first row whose column equals key, or null when no row
        // matches; the handle is closed on both normal paths.
        String note = null;
        final SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table_name + " WHERE " + column_name + "='" + key + "'", null);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                        cursor.close();
                        db.close();
                        return note;
                    }
                }
                cursor.close();
                db.close();
            }
        } catch (SQLException ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
        return null;
    }

    public int updateNoteDel(String table_name, String table_column_name, String noteText, int key, String notedate) {
        // Writes note and notedate through ContentValues and returns the affected row count.
        // Callers clear a note by passing the value the list queries treat as empty.
        String whereClause = table_column_name + " = '" + key + "'";
        final SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cval = new ContentValues();
        cval.put("note", noteText);
        cval.put("notedate", notedate);
        return db.update(table_name, cval, whereClause, null);
    }

    public ArrayList<ItemChapter> getNoteChapter() {
        // A note of 0 counts as "no note" in Chapter, matching the '0' written by
        // updateRecordsDeleteBook; column 7 is read as the note date.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_CHAPTER + " where note!=0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                itemChapter.setNotedate(cursor.getString(7));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getNoteSubChapter() {
        // Same rule for SubChapter: rows whose note is not 0, with column 7 as the note date.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where " + COLUMN_NOTE + "!=0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                itemChapter.setNotedate(cursor.getString(7));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    /*
         * Getting all Total
         */
    public int getTotal() {
        // Counts all Chapter rows; the single aggregate row supplies the value.
        SQLiteDatabase db = this.getWritableDatabase();
        final String selectQuery = "SELECT COUNT (*) as total  FROM " + TABLE_BOOK_CHAPTER;
        final Cursor cursor = db.rawQuery(selectQuery, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            do {
                total = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return total;
    }

    public void addReadingPlanBook(final String chapterId) {
        // Flags one Chapter row by its id column; the reading plan column name is shared with
        // bible_verse.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_BOOK_CHAPTER + " SET " + COLUMN_READ_PLAN + " =  1 WHERE " + _ID + " = " + chapterId);
        db.close();
    }

    public void removeReadingPlanBook(final String chapterId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_BOOK_CHAPTER + " SET " + COLUMN_READ_PLAN + " =  NULL WHERE " + _ID + " = " + chapterId);
        db.close();
    }

    public void removeReadingPlanAllBook() {
        // Clears every Chapter reading plan flag that is currently 1.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_BOOK_CHAPTER + " SET " + COLUMN_READ_PLAN + " = NULL WHERE " + COLUMN_READ_PLAN + " = 1");
        db.close();
    }

    public ArrayList<ItemChapter> getReadingPlanBook() {
        // Lists the id and Title of every Chapter row, for choosing reading plan entries.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT id,Title FROM " + TABLE_BOOK_CHAPTER;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                itemChapter.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getReadingPlanBookSelected() {
        // Only Chapter rows with readingplan = 1, including the flag's text value.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT id,Title,readingplan FROM " + TABLE_BOOK_CHAPTER + " where readingplan=1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                itemChapter.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
                itemChapter.setReadingPlan(cursor.getString(cursor.getColumnIndexOrThrow("readingplan")));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public List<UpdateCategoryRecord> getUpdateRecordsBook() {
        // Exports Chapter rows that have a bookmark, a note other than 0 or any reading plan
        // value. Unlike bible_verse, the dates here are read as strings, and nulls stay null
        // through the isNull checks.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOK_CHAPTER + " WHERE IsBookMark=1 OR " + COLUMN_NOTE + "!=0 OR "
                + COLUMN_READ_PLAN + " IS NOT NULL", null);
        List<UpdateCategoryRecord> records = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int catId = cursor.getInt(cursor.getColumnIndex(_ID));

            int bookmarkColumnIndex = cursor.getColumnIndex("IsBookMark");
            int bookmarkDateColumnIndex = cursor.getColumnIndex("bookmarkdate");

            int noteColumnIndex = cursor.getColumnIndex(COLUMN_NOTE);
            int noteDateColumnIndex = cursor.getColumnIndex("notedate");
            int readColumnIndex = cursor.getColumnIndex(COLUMN_READ_PLAN);

            Integer bookmark = !cursor.isNull(bookmarkColumnIndex) ? cursor.getInt(bookmarkColumnIndex) : null;
            String bookmarkDate = !cursor.isNull(bookmarkDateColumnIndex) ? cursor.getString(bookmarkDateColumnIndex) : null;

            String note = !cursor.isNull(noteColumnIndex) ? cursor.getString(noteColumnIndex) : null;
            String noteDate = !cursor.isNull(noteDateColumnIndex) ? cursor.getString(noteDateColumnIndex) : null;
            Integer read = !cursor.isNull(readColumnIndex) ? cursor.getInt(readColumnIndex) : null;

            UpdateCategoryRecord record = new UpdateCategoryRecord(catId, bookmark, note, bookmarkDate, noteDate, read);
            records.add(record);

            cursor.moveToNext();
        }

        if (cursor != null) cursor.close();
        db.close();
        return records;
    }

    public List<UpdateCategoryRecord> getUpdateRecordsBookSub() {
        // Exports SubChapter rows keyed by SubChapterId; only bookmark and note are kept, so this
        // uses the five-argument record constructor without a reading plan.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " WHERE IsBookMark=1 OR " + COLUMN_NOTE + "!=0", null);
        List<UpdateCategoryRecord> records = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int catId = cursor.getInt(cursor.getColumnIndex("SubChapterId"));

            int bookmarkColumnIndex = cursor.getColumnIndex("IsBookMark");
            int bookmarkDateColumnIndex = cursor.getColumnIndex("bookmarkdate");

            int noteColumnIndex = cursor.getColumnIndex(COLUMN_NOTE);
            int noteDateColumnIndex = cursor.getColumnIndex("notedate");

            Integer bookmark = !cursor.isNull(bookmarkColumnIndex) ? cursor.getInt(bookmarkColumnIndex) : null;
            String bookmarkDate = !cursor.isNull(bookmarkDateColumnIndex) ? cursor.getString(bookmarkDateColumnIndex) : null;

            String note = !cursor.isNull(noteColumnIndex) ? cursor.getString(noteColumnIndex) : null;
            String noteDate = !cursor.isNull(noteDateColumnIndex) ? cursor.getString(noteDateColumnIndex) : null;

            UpdateCategoryRecord record = new UpdateCategoryRecord(catId, bookmark, note, bookmarkDate, noteDate);
            records.add(record);

            cursor.moveToNext();
        }

        if (cursor != null) cursor.close();
        db.close();
        return records;
    }

    public void updateRecordsBook(List<UpdateCategoryRecord> records) {
        // Re-applies Chapter marks matched by id. Dates are written as quoted strings, so a null
        // date is stored as the text 'null' rather than SQL NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        for (final UpdateCategoryRecord record : records) {
            String sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET ";
            List<String> assignments = new ArrayList<String>();
            String whereClause = " WHERE " + _ID + " = ";

            if (record.getBookmark() != null) {
                assignments.add("IsBookMark = " + record.getBookmark() + ", " + "bookmarkdate = '" + record.getBookmarkDate() + "' ");
            }
            if (record.getNote() != null) {
                assignments.add("note = '" + record.getNote().replace("'", "''") + "'" + ", " + "notedate = '" + record.getNoteDate() + "' ");
            }
            if (record.getRead() != null) {
                assignments.add(COLUMN_READ_PLAN + " = " + record.getRead());
            }

            // Joins one to three assignments, the most a Chapter record can produce (bookmark,
            // note and reading plan).
            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
            }
            sql = sql + whereClause + record.getId();
            db.execSQL(sql);
        }
    }

    public void updateRecordsSub(List<UpdateCategoryRecord> records) {
        // Re-applies SubChapter bookmark and note fields, using the same quoting rules as
        // updateRecordsBook.
        SQLiteDatabase db = this.getWritableDatabase();
        for (final UpdateCategoryRecord record : records) {
            String sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET ";
            List<String> assignments = new ArrayList<String>();
            // "SubChapter" + "Id" gives the column SubChapterId, the same key that
            // getUpdateRecordsBookSub exports.
            String whereClause = " WHERE " + TABLE_BOOK_SUBCHAPTER + "Id" + " = ";

            if (record.getBookmark() != null) {
                assignments.add("IsBookMark = " + record.getBookmark() + ", " + "bookmarkdate = '" + record.getBookmarkDate() + "' ");
            }
            if (record.getNote() != null) {
                assignments.add("note = '" + record.getNote().replace("'", "''") + "'" + ", " + "notedate = '" + record.getNoteDate() + "' ");
            }

            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
            }
            sql = sql + whereClause + record.getId();

            db.execSQL(sql);
        }
    }

    public void updateRecordsDeleteBook(List<UpdateCategoryRecord> records) {
        // Clears Chapter marks with the values the list queries treat as empty: IsBookMark 0 and
        // note '0'. The date columns get the text 'NULL', not SQL NULL, and the reading plan
        // becomes SQL NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        for (final UpdateCategoryRecord record : records) {
            String sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET ";
            List<String> assignments = new ArrayList<String>();
            String whereClause = " WHERE " + _ID + " = ";

            if (record.getBookmark() != null) {
                assignments.add("IsBookMark = 0, bookmarkdate = 'NULL' ");
            }
            if (record.getNote() != null) {
                assignments.add("note = '0', notedate = 'NULL' ");
            }
            if (record.getRead() != null) {
                assignments.add(COLUMN_READ_PLAN + " = NULL");
            }

            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_BOOK_CHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
            }
            sql = sql + whereClause + record.getId();

            db.execSQL(sql);
        }
    }

    public void updateRecordsSubDelete(List<UpdateCategoryRecord> records) {
        // The SubChapter version of the clear: bookmark and note fields that are non-null in the
        // record are reset to 0 and '0', with dates set to the text 'NULL'.
        SQLiteDatabase db = this.getWritableDatabase();
        for (final UpdateCategoryRecord record : records) {
            String sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET ";
            List<String> assignments = new ArrayList<String>();
            String whereClause = " WHERE " + TABLE_BOOK_SUBCHAPTER + "Id" + " = ";

            if (record.getBookmark() != null) {
                assignments.add("IsBookMark = 0, bookmarkdate = 'NULL' ");
            }
            if (record.getNote() != null) {
                assignments.add("note = '0', notedate = 'NULL' ");
            }

            switch (assignments.size()) {
                case 1:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0);
                    break;
                case 2:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1);
                    break;
                case 3:
                    sql = "UPDATE " + TABLE_BOOK_SUBCHAPTER + " SET " + assignments.get(0) + ", " + assignments.get(1) + ", " + assignments.get(2);
                    break;
            }
            sql = sql + whereClause + record.getId();

            db.execSQL(sql);
        }
    }

    public ArrayList<ItemChapter> getSearch(String search) {
        // Substring search over SubChapterContent with the pattern bound as an argument. SQLite
        // LIKE ignores case for ASCII letters by default.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_SUBCHAPTER + " where " + "SubChapterContent Like ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + search + "%"});

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getSearchChapter(String search) {
        // The same substring search over ChapterContent, mapped with Chapter's column order.
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOK_CHAPTER + " where " + " ChapterContent Like ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + search + "%"});

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getSearchOnly(String search, String[] ids) {
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selection = "SubChapterContent Like ?";
        // the search pattern is bound first, followed by the chapter ids
        String[] selectionArgs = new String[ids.length + 1];
        selectionArgs[0] = "%" + search + "%";
        System.arraycopy(ids, 0, selectionArgs, 1, ids.length);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_BOOK_SUBCHAPTER, null, selection + " and " + "ChapterId" + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(3));
                itemChapter.setisSubChapter(cursor.getString(2));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

    public ArrayList<ItemChapter> getSearchChapterOnly(String search, String[] ids) {
        ArrayList<ItemChapter> ItemChapterList = new ArrayList<ItemChapter>();
        String selection = "ChapterContent Like ?";
        // the search pattern is bound first, followed by the chapter ids
        String[] selectionArgs = new String[ids.length + 1];
        selectionArgs[0] = "%" + search + "%";
        System.arraycopy(ids, 0, selectionArgs, 1, ids.length);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_BOOK_CHAPTER, null, selection + " and " + "id" + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                ItemChapter itemChapter = new ItemChapter();
                itemChapter.setId(cursor.getString(0));
                itemChapter.setTitle(cursor.getString(1));
                itemChapter.setContent(cursor.getString(2));
                itemChapter.setisSubChapter(cursor.getString(3));
                itemChapter.setisBookMark(cursor.getString(4));
                itemChapter.setNote(cursor.getString(5));
                ItemChapterList.add(itemChapter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ItemChapterList;
    }

}
