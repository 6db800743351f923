/*
 * Lists every chapter from the database in a ListView and scrolls to the one whose id was passed
 * to newInstance. The category id travels through the fragment arguments under the "ID" key. The
 * hosting activity must implement ContentListener, and a tap on a row hands that row's id and
 * title to its onBookPressed. Night mode, read from the restored preferences, picks between two
 * fragment layouts.
 */
package com.example.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.adapter.ChapterAdapter;
import com.example.contentinterface.ContentListener;
import com.example.db.DataBaseHelper;
import com.example.item.ChapterItem;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

import java.util.ArrayList;

/**
 * put all chapter in the grid
 */
public class ChapterFragment extends Fragment {
    DataBaseHelper dbHelper;
    ListView grid;
    ContentListener buttonListener;
    ChapterAdapter adapter;
    ChapterItem objBean;
    ArrayList<Integer> chapterIds;
    ArrayList<ChapterItem> arrayListChapter;
    protected BiblePreferences preferences;
    int category_id;
    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    private static final String bundleCategoryId = "ID";

    public static ChapterFragment newInstance(int category) {

        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putInt(bundleCategoryId,category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with a message naming the activity, so a host without
        // ContentListener fails at attach time and not on the first click.
        try {
            buttonListener = (ContentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        boolean isNight = preferences.isNightMode();
        View view = inflater.inflate(isNight?R.layout.fragment_chapter_content_n:R.layout.fragment_chapter_content, container, false);
        category_id = getArguments().getInt(bundleCategoryId);
        chapterIds = new ArrayList<>();
        grid = (ListView)view.findViewById(R.id.gridview);
        dbHelper = new DataBaseHelper(getActivity());
        arrayListChapter = dbHelper.getChapter();
        adapter = new ChapterAdapter(getActivity(), R.layout.content_chapter_item_layout_n, arrayListChapter);
        grid.setAdapter(adapter);
        // The selection is posted to run 100 ms later. If no chapter has category_id,
        // getItemPosition returns -1.
        grid.postDelayed(new Runnable() {
            @Override
            public void run() {
                grid.setSelection(getItemPosition(category_id));
            }
        }, 100);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                // Position indexes straight into arrayListChapter, the same list the adapter
                // shows.
                objBean = arrayListChapter.get(position);
                buttonListener.onBookPressed(objBean.getId(), objBean.getTitle());
            }
        });
        return view;
    }

    /**
     * Builds the id list and then finds the first position whose id equals category_id. Each call
     * appends to chapterIds again, but indexOf still gives the first match.
     */
    private int getItemPosition(int category_id) {
        for (int i = 0; i < arrayListChapter.size(); i++) {
            chapterIds.add(arrayListChapter.get(i).getId());
        }
        return chapterIds.indexOf(category_id);
    }
}
