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
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

/**
 * The verses of one chapter of a Bible book; a tap hands the book, chapter and the verse's
 * index in the chapter (0 for the first) to the host.
 */
public class SubSubChapterFragment extends Fragment {
    private static final String bundleBookId = "ID";
    private static final String bundleChapter = "CHAPTER";
    ContentListener buttonListener;

    public static SubSubChapterFragment newInstance(int bookId, int chapter) {
        SubSubChapterFragment fragment = new SubSubChapterFragment();
        Bundle args = new Bundle();
        args.putInt(bundleBookId, bookId);
        args.putInt(bundleChapter, chapter);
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
        preferences.restore();
        View view = inflater.inflate(preferences.isNightMode() ? R.layout.fragment_chapter_content_n : R.layout.fragment_chapter_content, container, false);
        final int bookId = getArguments().getInt(bundleBookId);
        final int chapter = getArguments().getInt(bundleChapter);
        AbsListView grid = (AbsListView) view.findViewById(R.id.gridview);
        grid.setAdapter(new SubChapterAdapter(getActivity(), R.layout.content_chapter_item_layout_n,
                new DataBaseHelper(getActivity()).getSubSubChapter(bookId, chapter)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                buttonListener.onVersePressed(bookId, chapter, position);
            }
        });
        return view;
    }
}
