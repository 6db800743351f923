/*
 * Runs DataBaseHelper against the app's database under Robolectric, with a new helper for each
 * test. The checks cover the mapping between Bible page positions and book and chapter in both
 * directions, and the book's page keys. They also cover the scoped and exact searches, toggling
 * and clearing verse marks, and the backup records' delete and reinsert round trip. Cursors are
 * compared as lists of _id values through ids, which also checks each row's position. Backup
 * records are compared as text lines from describe.
 */
package com.example.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.example.item.BookMarkItem;
import com.example.item.ChapterSubChapterResult;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The database rules the jobs rest on, on the sample data: page arithmetic of both readers, the
 * Bible searches, the verse marks and the backup records' delete and restore.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper db;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void biblePagesAndChaptersMapBothWays() {
        // There are six pages, two chapters each of Genesis, Exodus and John, as the page checks
        // show; position 7 is past the end and gives null.
        assertEquals(6, db.getTotalPagesCount());
        assertEquals("Genesis 1", page(1));
        assertEquals("Exodus 2", page(4));
        assertEquals("John 2", page(6));
        assertNull(db.getChapterByPosition(7));
        // Genesis 2 starts at verse id 5, so Genesis 1 holds ids 1 to 4.
        assertEquals(asList(5, 6, 7), ids(db.getChapterTextStart(1, 2, 0)));

        // The two-argument form maps book and chapter to a page. Genesis has no chapter 3, yet (1,
        // 3) gives 2, the position of Genesis 2.
        assertEquals(1, db.getPositionByChapter(1, 1));
        assertEquals(4, db.getPositionByChapter(2, 2));
        assertEquals(6, db.getPositionByChapter(3, 2));
        assertEquals(2, db.getPositionByChapter(1, 3));
        // With a verse added, the result is a position inside the chapter, and a verse past the
        // chapter's end gives 0.
        assertEquals(4, db.getPositionByChapter(3, 2, 4));
        assertEquals(0, db.getPositionByChapter(1, 1, 5));
    }

    @Test
    public void bookPagesAreFoundByChapterIdOrSubChapterKey() {
        // Keys without the SB_ prefix are chapter ids and keys with it are sub chapters; both
        // resolve into one page order, here running 1 to 6.
        assertEquals(1, db.getPositionByChapter("1"));
        assertEquals(3, db.getPositionByChapter("SB_31"));
        assertEquals(4, db.getPositionByChapter("SB_32"));
        assertEquals(5, db.getPositionByChapter("0"));
        assertEquals(6, db.getPositionByChapter("4"));
    }

    @Test
    public void searchesMatchTextOutsideTagsWithinTheirScope() {
        // Only text outside tags matches, so words that appear only in the markup, such as color
        // and font, find nothing.
        assertEquals(asList(), ids(db.searchText("color", false)));
        assertEquals(asList(), ids(db.searchText("font", false)));
        // Matching ignores case. The scoped searches below split these three hits: scope 1 keeps 2
        // and scope 2 keeps 18 and 19.
        assertEquals(asList(2, 18, 19), ids(db.searchText("WATER", false)));
        assertEquals(asList(2), ids(db.searchTextInChapter("water", 1, false)));
        assertEquals(asList(18, 19), ids(db.searchTextFromBook("water", 2, false)));
        // An empty scope, or a bare "<", gives null rather than an empty cursor, so callers must
        // check for null.
        assertNull(db.searchTextFromBook("water", 3, false));
        assertNull(db.searchText("<", false));
        assertEquals(asList(), ids(db.searchText("God's", false)));

        // Verse 20 is rewritten with parentheses to show that they are matched literally in both
        // loose and exact mode.
        db.getWritableDatabase().execSQL("UPDATE bible_verse SET text = 'This was the first sign (at Cana),"
                + " and his friends believed.' WHERE _id = 20");
        assertEquals(asList(20), ids(db.searchText("(at", false)));
        assertEquals(asList(20), ids(db.searchText("sign (at Cana", true)));
        Cursor all = db.getReadableDatabase().rawQuery("SELECT * FROM bible_verse", null);
        // A null term with this wrapper still yields every one of the 20 rows exactly once.
        assertEquals(20, ids(new SearchCursorWrapper(all, null, false, new int[]{4})).size());
    }

    @Test
    public void exactSearchNeedsWholeWordsInOrder() {
        // A loose search matches inside longer words, so "dark" also hits the "darkness" in 15. An
        // exact search keeps only the whole word, in 4.
        assertEquals(asList(2, 4, 15), ids(db.searchText("dark", false)));
        assertEquals(asList(4), ids(db.searchText("dark", true)));
        assertEquals(asList(15), ids(db.searchText("shines light", false)));
        // Exact mode needs the words in their order but ignores case, so "Light shines" finds 15
        // and "shines light" finds nothing.
        assertEquals(asList(), ids(db.searchText("shines light", true)));
        assertEquals(asList(15), ids(db.searchText("Light shines", true)));
    }

    @Test
    public void verseMarksToggleAndClear() {
        // The same call adds a mark and, called again on the same id, removes it.
        db.addRemoveBookmark(5);
        List<BookMarkItem> bookmarks = db.getBookMark();
        assertEquals(1, bookmarks.size());
        assertEquals("Genesis 2:1", verse(bookmarks.get(0)));
        db.addRemoveBookmark(5);
        assertTrue(db.getBookMark().isEmpty());

        db.addHighLight(6, 3);
        db.addHighLight(16, 5);
        assertEquals("Genesis 2:2", verse(db.getHighlights(3).get(0)));
        // Colour 0 lists highlights of every colour, while 3 lists only that colour.
        assertEquals(2, db.getHighlights(0).size());
        db.removeHighLight(6);
        assertEquals("John 1:3", verse(db.getHighlights(0).get(0)));
        assertEquals(1, db.getHighlights(0).size());

        // The apostrophe checks that quotes in note text are stored and read back intact; id 12 is
        // Exodus 2:2.
        db.addNote(12, "His mother's basket");
        assertEquals("His mother's basket", db.getNote(2, 2, 2));
        assertEquals("Exodus 2:2", verse(db.getNotes().get(0)));
        db.removeNote(12);
        assertNull(db.getNote(2, 2, 2));
        assertTrue(db.getNotes().isEmpty());
    }

    @Test
    public void backupRecordsAreClearedAndRestored() {
        // Fills every kind of backup field: all four marks on verse 1, a note alone on 14, and a
        // chapter bookmark with its date. It also adds a book reading-plan tick and a sub chapter
        // note.
        int firstVerse = db.getVerseId(1, 1);
        db.addRemoveBookmark(firstVerse);
        db.addHighLight(firstVerse, 2);
        db.addNote(firstVerse, "In the beginning");
        db.addReadingPlan(firstVerse);
        db.addNote(14, "The Word");
        db.updateFavDel("Chapter", "id", 1, 2, "2024-03-05 14:07");
        db.addReadingPlanBook("0");
        db.updateNoteDel("SubChapter", "SubChapterId", "Moses' name", 1, "2024-03-05 14:08");

        List<UpdateRecord> verses = db.getUpdateRecords();
        List<UpdateCategoryRecord> chapters = db.getUpdateRecordsBook();
        List<UpdateCategoryRecord> subChapters = db.getUpdateRecordsBookSub();
        List<String> saved = describe(verses, chapters, subChapters);
        // Verse lines read id, bookmark, highlight, note, read; page lines put the bookmark date
        // in place of the highlight. Unset verse fields read null, while chapter rows can hold 0.
        assertEquals(asList("1 1 2 In the beginning 1", "14 null null The Word null",
                "2 1 2024-03-05 14:07 0 null", "0 0 null 0 1", "1 0 null Moses' name null"), saved);

        db.updateRecordsDelete(verses);
        db.updateRecordsDeleteBook(chapters);
        db.updateRecordsSubDelete(subChapters);
        assertEquals(asList(), describe(db.getUpdateRecords(), db.getUpdateRecordsBook(),
                db.getUpdateRecordsBookSub()));

        // Reinserting the saved lists must reproduce the same lines. The note date is checked
        // separately because describe does not print it.
        db.updateRecords(verses);
        db.updateRecordsBook(chapters);
        db.updateRecordsSub(subChapters);
        assertEquals(saved, describe(db.getUpdateRecords(), db.getUpdateRecordsBook(),
                db.getUpdateRecordsBookSub()));
        assertEquals(verses.get(0).getNoteDate(), db.getUpdateRecords().get(0).getNoteDate());
    }

    private String page(int position) {
        ChapterSubChapterResult chapter = db.getChapterByPosition(position);
        return chapter.getTitle() + " " + chapter.getSubChapter();
    }

    private String verse(BookMarkItem item) {
        return db.getChapterNameById(item.getCategoryId()) + " " + item.getSubcategoryId() + ":"
                + item.getPosition();
    }

    /** Walks the cursor as callers do, from before its first row, checking each position. */
    private static List<Integer> ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<>();
        // The size guard stops the loop if moveToNext never turns false, and the position check
        // catches a wrapper that skips or repeats rows.
        while (cursor.moveToNext() && ids.size() <= cursor.getCount()) {
            assertEquals(ids.size(), cursor.getPosition());
            ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        }
        // Each cursor is closed here, so callers pass fresh cursors and do not reuse them.
        cursor.close();
        return ids;
    }

    private static List<String> describe(List<UpdateRecord> verses, List<UpdateCategoryRecord> chapters,
                                         List<UpdateCategoryRecord> subChapters) {
        List<String> lines = new ArrayList<>();
        for (UpdateRecord r : verses) {
            lines.add(r.getId() + " " + r.getBookmark() + " " + r.getHighlight() + " " + r.getNote() + " "
                    + r.getRead());
        }
        // Chapter lines come before sub chapter lines, and that order matters for the list
        // comparison.
        List<UpdateCategoryRecord> pages = new ArrayList<>(chapters);
        pages.addAll(subChapters);
        for (UpdateCategoryRecord r : pages) {
            lines.add(r.getId() + " " + r.getBookmark() + " " + r.getBookmarkDate() + " " + r.getNote() + " "
                    + r.getRead());
        }
        return lines;
    }
}
