package com.example.fragment;

import android.os.Bundle;

import com.example.db.DataBaseHelper;
import com.example.item.ChapterItem;

import java.util.ArrayList;

/**
 * The verses of one chapter of a Bible book, listed like the chapters; a tap hands the book,
 * chapter and the verse's index in the chapter (0 for the first) to the host.
 */
public class SubSubChapterFragment extends SubChapterFragment {
    private static final String bundleChapter = "CHAPTER";

    /**
     * The book id uses the parent's key, so the parent's code reads it the same way.
     */
    public static SubSubChapterFragment newInstance(int bookId, int chapter) {
        SubSubChapterFragment fragment = new SubSubChapterFragment();
        Bundle args = new Bundle();
        args.putInt(bundleBookId, bookId);
        args.putInt(bundleChapter, chapter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The verses of the chapter, shown in the grid the parent builds.
     */
    @Override
    ArrayList<ChapterItem> getItems(DataBaseHelper dbHelper) {
        return dbHelper.getSubSubChapter(getArguments().getInt(bundleBookId), getArguments().getInt(bundleChapter));
    }

    @Override
    void onItemPressed(int position) {
        // The tapped position itself is the verse index; the item list is not looked at.
        buttonListener.onVersePressed(getArguments().getInt(bundleBookId), getArguments().getInt(bundleChapter), position);
    }
}
