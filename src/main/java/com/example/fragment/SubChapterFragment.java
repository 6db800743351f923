/*
 * Loads one book's chapters from the database into a grid when the view is built, and passes the
 * tapped chapter to the host through ContentListener. getItems and onItemPressed are the two steps
 * a subclass overrides, as SubSubChapterFragment does to list and pick verses. onItemPressed
 * indexes arrayListChapter, which onCreateView fills, so a tap depends on the view having been
 * built first.
 */
package com.example.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.example.adapter.SubChapterAdapter;
import com.example.contentinterface.ContentListener;
import com.example.db.DataBaseHelper;
import com.example.item.ChapterItem;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

import java.util.ArrayList;

/**
 * The chapters of one Bible book; a tap hands the book and chapter to the host.
 */
public class SubChapterFragment extends Fragment {
    /**
     * Argument key for the book id; newInstance writes it here and subclasses write it under the
     * same key, so getItems can read it back.
     */
    static final String bundleBookId = "ID";
    ContentListener buttonListener;
    ArrayList<ChapterItem> arrayListChapter;

    public static SubChapterFragment newInstance(int bookId) {
        SubChapterFragment fragment = new SubChapterFragment();
        Bundle args = new Bundle();
        args.putInt(bundleBookId, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the host must implement ContentListener
        buttonListener = (ContentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        // The preferences are restored before isNightMode is read, so the layout chosen below
        // follows the saved night mode setting.
        preferences.restore();
        View view = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_chapter_content_n : R.layout.fragment_chapter_content, container, false);
        AbsListView grid = (AbsListView) view.findViewById(R.id.gridview);
        arrayListChapter = getItems(new DataBaseHelper(getActivity()));
        grid.setAdapter(new SubChapterAdapter(getActivity(), R.layout.content_chapter_item_layout_n, arrayListChapter));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                // The grid position is the same index into arrayListChapter that the adapter was
                // given, so it picks the tapped item.
                onItemPressed(position);
            }
        });
        return view;
    }

    ArrayList<ChapterItem> getItems(DataBaseHelper dbHelper) {
        // The book id comes from the arguments that newInstance set; subclasses override this
        // method to load a different list.
        return dbHelper.getSubChapter(getArguments().getInt(bundleBookId));
    }

    void onItemPressed(int position) {
        ChapterItem item = arrayListChapter.get(position);
        // Sends the item's own id and num, which are the book and the chapter number, rather than
        // the grid position.
        buttonListener.onChapterPressed(item.getId(), item.getNum());
    }
}
