/*
 * Shows the text rows of one chapter and sub chapter in a ListView filled from a database cursor,
 * and lets the user select rows by tapping them and then act on the selection from a toolbar that
 * unfolds from a floating button: bookmark, note, seven highlight colors, underline, clear
 * highlights, copy and share. A tap toggles the row's "position" column value in selectedSet,
 * which the adapter shares and uses for drawing, while scAdapter.menuItem holds the selected row
 * that the note action targets. After a database write the list is refreshed in place, unless
 * isRefreshFragment reports that the request belongs to another instance on the same page; in that
 * case an EventBus event is posted and the subscribers below let the matching instance react.
 * Long-pressing a row opens a full-screen dialog with that row's text, where a selected part can
 * be copied or shared.
 */
package com.example.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.MainItemAdapter;
import com.example.db.DataBaseHelper;
import com.example.dialog.AddANoteDialog;
import com.example.dialog.DialogUtil;
import com.example.event.CopyShareEvent;
import com.example.event.OpenNoteDialogEvent;
import com.example.event.UpdateListEvent;
import com.example.item.DialogDataBookmark;
import com.example.util.BiblePreferences;
import com.example.util.ShareTextUtil;
import com.example.view.FABToolbarLayout;
import com.example.view.MarkerTextView;
import com.pelmefen.godnames.R;

import java.util.Calendar;
import java.util.SortedSet;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainSlideFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener, AddANoteDialog.AddANoteDialogListener {

    /**
     * Toolbar the fab expands into; shown by the fab click and hidden again by HideFab.
     */
    private FABToolbarLayout layout;
    public static final String SUB_CHAPTER = "sub_chapter";
    public static final String CHAPTER = "chapter";

    ListView lvData;
    /**
     * Offset added to a list index before reading mCursor. It starts at 0 and changes only when an
     * UpdateListEvent carrying this instance's uniqueId arrives.
     */
    private int startPosition = 0;
    /**
     * Holds "position" column values of the selected rows, not list indexes. It is handed to the
     * adapter by reference, so adding or clearing here changes what the adapter draws after
     * notifyDataSetChanged. It is ordered, which tailSet, first and last in clickPosition rely on.
     */
    private TreeSet<Integer> selectedSet;
    private TreeSet<Integer> headSet;
    /**
     * Set from the millisecond field of the current time, so it lies in 0..999. Events and
     * DialogDataBookmark carry it so that instances showing the same chapter can tell themselves
     * apart.
     */
    private int uniqueId;

    //переменные извне
    private int subChapter;
    private int chapter;

    MainItemAdapter scAdapter;
    DataBaseHelper dbHelper;
    private View fab;
    /**
     * The last cursor delivered by the loader. It stays null until onLoadFinished runs, and
     * getRealPosition and updateList both read it.
     */
    private Cursor mCursor;

    /**
     * Night mode picks the _n variants of the fragment, row and define-dialog layouts.
     */
    protected BiblePreferences preferences;

    /**
     * Create a new instance of MainSlideFragment, providing the chapter
     * and sub chapter as arguments.
     */
    public static MainSlideFragment create(int chapter, int sub_chapter) {
        // Arguments are stored in a Bundle so they come back with the fragment when the system
        // recreates it; onCreateView reads them.
        MainSlideFragment f = new MainSlideFragment();

        Bundle args = new Bundle();
        args.putInt(SUB_CHAPTER, sub_chapter);
        args.putInt(CHAPTER, chapter);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so a recreated view receives events again.
        EventBus.getDefault().register(this);
        preferences = BiblePreferences.getInstance();
        preferences.restore();

        View view = inflater.inflate(
                (preferences.isNightMode() ? R.layout.fragment_slide_main_n :
                        R.layout.fragment_slide_main),
                container, false);

        layout = (FABToolbarLayout) view.findViewById(R.id.fabtoolbar);
        fab = view.findViewById(R.id.fabtoolbar_fab);

        View bookmark = view.findViewById(R.id.tl_bookmark);
        bookmark.setOnClickListener(this);
        View note = view.findViewById(R.id.tl_note);
        note.setOnClickListener(this);
        View highLight = view.findViewById(R.id.tl_underline);
        highLight.setOnClickListener(this);
        View delHighLight = view.findViewById(R.id.tl_off);
        delHighLight.setOnClickListener(this);
        View copy = view.findViewById(R.id.tl_copy);
        copy.setOnClickListener(this);
        View share = view.findViewById(R.id.tl_share);
        share.setOnClickListener(this);
        View close = view.findViewById(R.id.tl_close);
        close.setOnClickListener(this);

        View color1 = view.findViewById(R.id.rainbow_violet);
        color1.setOnClickListener(this);
        View color2 = view.findViewById(R.id.rainbow_indigo);
        color2.setOnClickListener(this);
        View color3 = view.findViewById(R.id.rainbow_blue);
        color3.setOnClickListener(this);
        View color4 = view.findViewById(R.id.rainbow_green);
        color4.setOnClickListener(this);
        View color5 = view.findViewById(R.id.rainbow_yellow);
        color5.setOnClickListener(this);
        View color6 = view.findViewById(R.id.rainbow_orange);
        color6.setOnClickListener(this);
        View color7 = view.findViewById(R.id.rainbow_red);
        color7.setOnClickListener(this);

        // Bundle.getInt yields 0 for a missing key, so a fragment built without create shows
        // chapter 0, sub chapter 0.
        subChapter = getArguments().getInt(SUB_CHAPTER);
        chapter = getArguments().getInt(CHAPTER);
        lvData = (ListView) view.findViewById(R.id.lvData);
        dbHelper = new DataBaseHelper(getActivity());

        Calendar cal = Calendar.getInstance();
        uniqueId = cal.get(Calendar.MILLISECOND);

        selectedSet = new TreeSet<Integer>();
        headSet = new TreeSet<Integer>();
        // The empty set made just above is replaced by the database's set before the adapter
        // receives it.
        headSet = dbHelper.getHeadsSet(chapter, subChapter);

        // create the list adapter
        scAdapter = new MainItemAdapter(getActivity(),
                preferences.isNightMode() ? R.layout.row_main_lsv_n :
                        R.layout.row_main_lsv,
                null,
                new String[]{"position"},
                new int[]{R.layout.row_main_lsv},
                0,
                selectedSet,
                headSet,
                this);

        // The adapter is built with a null cursor, so the list stays empty until onLoadFinished
        // swaps the loaded cursor in.
        lvData.setAdapter(scAdapter);
        lvData.setOnItemClickListener(this);

        // Returning true consumes the long press, so the same touch does not also toggle the row
        // through onItemClick.
        lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                MarkerTextView t = (MarkerTextView)view.findViewById(R.id.item_text2);
                DefineWord(t.getText().toString());
                return true;
            }
        });

        // Loader id 0 and null args are ignored by onCreateLoader, which always builds a loader
        // that starts at 0.
        getLoaderManager().initLoader(0, null, this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom margin reserves room under the list while the toolbar is open;
                // HideFab sets it back to 0.
                int margin = getResources().getDimensionPixelSize(R.dimen.margin_list);
                setMargins(lvData, 0, 0, 0, margin);

                layout.show();
            }
        });
        return view;
    }

    /**
     * Does nothing when the view's layout params have no margins; requestLayout is needed for new
     * margins to take effect.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs getChapterTextStart on the loader's worker thread. updateList also calls
     * loadInBackground directly to query on the calling thread. Note the constructor order: sub
     * chapter before chapter, the reverse of create.
     */
    static class MyCursorLoaderText extends CursorLoader {

        DataBaseHelper dbHelper;
        int chapter;
        int subChapter;
        int start;

        public MyCursorLoaderText(Context context, int subChapter, int chapter, int start) {
            super(context);
            dbHelper = new DataBaseHelper(context);
            this.subChapter = subChapter;
            this.chapter = chapter;
            this.start = start;
        }

        @Override
        public Cursor loadInBackground() {
            return dbHelper.getChapterTextStart(chapter, subChapter, start);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MyCursorLoaderText(getActivity(), subChapter, chapter, 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Kept before the swap so that getRealPosition and updateList read the same cursor the
        // adapter shows.
        mCursor = data;
        // Swap the new cursor in.
        scAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // false tells clickPosition to translate the list index into the row's "position" value.
        clickPosition(position, false);

    }

    /**
     * Moves mCursor to startPosition + position and reads the "position" column. With
     * startPosition 0, tapping the third row reads cursor row 2. It needs a loaded cursor, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
     */
    private int getRealPosition(int position){
        mCursor.moveToPosition(startPosition + position);
        return mCursor.getInt(mCursor.getColumnIndexOrThrow("position"));
    }

    /**
     * Toggles one row in selectedSet. When first is true, p is already a "position" value and no
     * cursor lookup is made.
     */
    private void clickPosition(int p, boolean first){

        int position = p;

        if( !first ){
            position = getRealPosition(p);
        }

        if(selectedSet.contains(position)){
            //выделено

            //удаляем
            selectedSet.remove(position);

            // Emptying the selection closes the toolbar and drops the note target.
            if (selectedSet.isEmpty()){
                //стало пусто
                //прячем меню
                HideFab();
                scAdapter.menuItem = null;
            }else{
                //есть еще позиции

                SortedSet<Integer> ss;

                // The note target moves to the first remaining selection at or above the removed
                // value, or else to the largest. Example with startPosition 0: from {3,7,9},
                // removing 7 leaves {3,9}, tailSet(7) is {9}, so menuItem becomes 9; then removing
                // 9 leaves {3}, tailSet(9) is empty, so menuItem becomes 3.
                ss = (selectedSet.tailSet(position + startPosition));
                if( ss.isEmpty() ){
                    //больше нет
                    scAdapter.menuItem = selectedSet.last();
                }else{
                    //есть, берем следующий
                    scAdapter.menuItem = ss.first();
                }
            }
        }else{
            //не выделено

            //добавляем(выделяем)
            fab.setVisibility(View.VISIBLE);
            selectedSet.add(position);

            // A newly selected row always becomes the note target.
            scAdapter.menuItem = position;
        }

        if( first ) {
            scAdapter.notifyDataSetChanged();
        }

        // Before redrawing, the adapter gets the same offset that getRealPosition used.
        if( !first ) {
            scAdapter.setStartPosition(startPosition);
            scAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        // Wraps selectedSet, chapter, sub chapter and uniqueId; the refresh helpers below pass it
        // to isRefreshFragment.
        DialogDataBookmark data = new DialogDataBookmark(selectedSet, chapter, subChapter, uniqueId);

        switch (v.getId()) {
            case R.id.tl_bookmark:
                // Toggles a bookmark for each selected verse, found by its position id. An empty
                // selection does nothing and leaves the toolbar open.
                if (selectedSet.size() > 0){
                    //добавляем или удаляем букмаркер(р)
                    for (Integer verse : selectedSet) {
                        dbHelper.addRemoveBookmark(dbHelper.getPositionIdByChapter(chapter, subChapter, verse));
                    }
                    postUpdateListEvent(data);
                    HideFab();
                }
                break;

            case R.id.tl_note:
                // Needs a note target. The dialog is opened here, with this fragment as the
                // listener for addANote and delANote, or requested from another instance through
                // OpenNoteDialogEvent.
                if (scAdapter.menuItem != null) {
                    if (getActivity() == null || isRefreshFragment(data)){
                        EventBus.getDefault().post(new OpenNoteDialogEvent(scAdapter.menuItem, 0, chapter, subChapter));
                        HideFab();
                    }else{
                        DialogUtil.showAddANoteDialog(getActivity(), chapter, subChapter, scAdapter.menuItem, this);
                        HideFab();
                    }
                }
                break;

            // Runs even on an empty selection, then refreshes and closes the toolbar.
            case R.id.tl_off:
                //убираем хайлайты
                for (Integer verse : selectedSet) {
                    dbHelper.removeHighLight(dbHelper.getPositionIdByChapter(chapter, subChapter, verse));
                }
                postUpdateListEvent(data);
                HideFab();
                break;

            // Underline goes through setColor with code 8; the rainbow buttons below pass 1 to 7,
            // from violet to red.
            case R.id.tl_underline:
                setColor(dbHelper, 8, data);
                HideFab();
                break;

            case R.id.rainbow_violet:
                //добавляем хайлайты
                setColor(dbHelper, 1, data);
                HideFab();
                break;

            case R.id.rainbow_indigo:
                setColor(dbHelper, 2, data);
                HideFab();
                break;

            case R.id.rainbow_blue:
                setColor(dbHelper, 3, data);
                HideFab();
                break;

            case R.id.rainbow_green:
                setColor(dbHelper, 4, data);
                HideFab();
                break;

            case R.id.rainbow_yellow:
                setColor(dbHelper, 5, data);
                HideFab();
                break;

            case R.id.rainbow_orange:
                setColor(dbHelper, 6, data);
                HideFab();
                break;

            case R.id.rainbow_red:
                setColor(dbHelper, 7, data);
                HideFab();
                break;

            // Copy and share differ only in the flag passed to postCopyShareEvent.
            case R.id.tl_copy:
                postCopyShareEvent(data, true);
                HideFab();
                break;

            case R.id.tl_share:
                postCopyShareEvent(data, false);
                HideFab();
                break;

            // Close writes nothing to the database; it only clears the selection and hides the
            // toolbar.
            case R.id.tl_close:
                hideMenuButton();
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes this list when an activity is attached and the request is this instance's own.
     * Otherwise it posts an UpdateListEvent with position 0, which onEvent handles in the instance
     * that shows this chapter.
     */
    private void postUpdateListEvent(DialogDataBookmark data){
        if (getActivity()!= null && !isRefreshFragment(data)) {
            updateList();
        }else {
            EventBus.getDefault().post(new UpdateListEvent(0, chapter, subChapter));
        }
    }

    /**
     * Clears the selection and note target, then re-queries from row 0; mode 2 ignores the
     * startPosition argument.
     */
    private void updateList(){
        selectedSet.clear();
        scAdapter.menuItem = null;
        updateList(startPosition, 2);
    }

    /**
     * Writes the highlight code for each selected verse, then uses the same refresh rule as
     * postUpdateListEvent. The parameter hides the field of the same name; onClick passes that
     * field.
     */
    private void setColor(DataBaseHelper dbHelper, int color, DialogDataBookmark data){
        for (Integer verse : selectedSet) {
            dbHelper.addHighLight(dbHelper.getPositionIdByChapter(chapter, subChapter, verse), color);
        }
        if (getActivity()!= null && !isRefreshFragment(data)) {
            updateList();
        }else{
            EventBus.getDefault().post(new UpdateListEvent(0, chapter, subChapter));
        }
    }

    private void postCopyShareEvent(DialogDataBookmark data, boolean isCopy) {
        // The text is built before the attachment check, from the current selection.
        String text = ShareTextUtil.prepareText(getActivity(), selectedSet, chapter, subChapter);
        if (getActivity()!= null) {
            if (isCopy) {
                copyString(text);
            } else {
                shareText(text);
            }
        }else if(getActivity() == null || isRefreshFragment(data)){
            EventBus.getDefault().post(new CopyShareEvent(isCopy, text, startPosition, chapter, subChapter));
        }
    }

    /**
     * Puts a plain-text clip labelled "text" on the clipboard and confirms it with a short toast;
     * nothing happens while detached.
     */
    private void copyString(String text) {
        if (getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an ACTION_SEND plain-text intent with startActivity directly, with no chooser built
     * here.
     */
    private void shareText(String text) {
        if (getActivity() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * When mode is 2, a fresh cursor is queried synchronously on the calling thread, starting from 0.
     * Any other value re-swaps the current cursor with a new start position. mCursor must be
     * non-null here, which means the loader has finished.
     */
    private void updateList(int newPosition, int mode) {
        if( getActivity() != null && !mCursor.isClosed()) {
            // A cursor queried here is closed once swapped out; the loader closes its own.
            Cursor old;
            if (mode == 2) {
                old = scAdapter.swapCursor(new MyCursorLoaderText(getActivity(), subChapter, chapter, 0).loadInBackground());
            } else {
                scAdapter.setStartPosition(newPosition);
                old = scAdapter.swapCursor(mCursor);
            }
            if (old != null && old != mCursor) old.close();
        }
    }

    @Subscribe
    public void onEvent(final UpdateListEvent event) {
        // An event carrying this instance's own id moves startPosition and re-swaps the current
        // cursor (mode 1). Events from other instances on the same chapter clear the selection and
        // re-query.
        if (event.getUniqueId() == uniqueId) {
            if (getActivity() != null) {
                startPosition = event.getPosition();
                updateList(startPosition, 1);
            }
        } else {
            if (event.getSubChapter() == subChapter && event.getChapter() == chapter) {
                // EventBus's default mode calls subscribers on the posting thread, so the adapter
                // work is moved onto the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!getActivity().isFinishing()) {
                            updateList();
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(final CopyShareEvent event) {
        // Only an attached instance on the event's chapter and sub chapter copies or shares the
        // carried text.
        if (getActivity() != null) {
            if (event.getSubChapter() == subChapter && event.getChapter() == chapter) {
                if (event.isCopyShare()) {
                    copyString(event.getText());
                } else {
                    shareText(event.getText());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(final OpenNoteDialogEvent event) {
        // The instance whose id matches the event ignores it; other instances on the same chapter
        // take the event's row as the note target and open the dialog.
        if (event.getUniqueId() != uniqueId) {
            if (event.getSubChapter() == subChapter && event.getChapter() == chapter) {
                scAdapter.menuItem = event.getItemPosition();
                DialogUtil.showAddANoteDialog(getActivity(), chapter, subChapter, scAdapter.menuItem, this);
            }
        }
    }

    /**
     * True when data names this fragment's chapter and sub chapter but carries a different uniqueId,
     * meaning the request came from another instance on the same page.
     */
    private boolean isRefreshFragment(DialogDataBookmark data) {
        return data.getChapter() == chapter && data.getSubChapter() == subChapter && uniqueId != data.getUniqueId();
    }

    @Override
    public void addANote(String note,int menuItem) {
        // The dialog's row is used only when no note target is set, for example after the
        // selection was cleared.
        if (scAdapter.menuItem == null) {
            scAdapter.menuItem = menuItem;
        }

        dbHelper.addNote(dbHelper.getPositionIdByChapter(chapter,
                subChapter, scAdapter.menuItem), note);
        // When detached, the refresh is handed to an attached instance on this chapter through an
        // UpdateListEvent.
        if (getActivity()!= null) {
            updateList();
        }else {
            EventBus.getDefault().post(new UpdateListEvent(0, chapter, subChapter));
        }
    }

    @Override
    public void delANote(int noteChapter, int noteSubChapter, int notePosition) {
        // The lookup uses the chapter and sub chapter passed in by the dialog; the refresh event
        // below names this fragment's own ones.
        dbHelper.removeNote(
                dbHelper.getPositionIdByChapter(noteChapter, noteSubChapter,
                        notePosition));
        if (getActivity()!= null) {
            updateList();
        }else {
            EventBus.getDefault().post(new UpdateListEvent(0, chapter, subChapter));
        }
    }

    /**
     * Negative positions are ignored. Otherwise it jumps the list to the row and flashes the row
     * 100 ms later, once the jump has been laid out.
     */
    private class ScrollToRowRunnable implements Runnable {

        int position;

        public ScrollToRowRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if(position >= 0) {
                lvData.setSelection(position);
                lvData.postDelayed(new FlashRowRunnable(position), 100);
            }
        }
    }

    private class FlashRowRunnable implements Runnable{

        int position;
        int positionFirst;

        public FlashRowRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Remembered so the scroll listener can tell when the list has moved.
            positionFirst = lvData.getFirstVisiblePosition();
            // Turns an adapter position into a child index: position 15 with first visible row 12
            // gives child 3. A row that has not been laid out returns null, and then nothing is
            // animated.
            position -= lvData.getFirstVisiblePosition();
            final View v = lvData.getChildAt(position);

            if(v != null) {

                // "backgroundColor" drives setBackgroundColor, fading from the selected-item color
                // to transparent over 2000 ms.
                final ObjectAnimator anim = ObjectAnimator.ofObject(v, "backgroundColor",
                        new ArgbEvaluator(),
                        getResources().getColor(R.color.selected_item_text_n),
                        getResources().getColor(android.R.color.transparent));

                anim.setDuration(2000);
                anim.start();

                // Replaces any scroll listener the list had. As soon as the first visible row
                // differs from the one recorded, the fade is stopped.
                lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                        if (positionFirst != i) {
                            anim.removeAllListeners();
                            anim.end();
                            anim.cancel();
                        }
                    }
                });
            }
        }
    }

    public void scrollListTo(int position) {
        // Delayed through the list's message queue, so it is safe to call before the list has laid
        // out its rows.
        lvData.postDelayed(new ScrollToRowRunnable(position), 100);
    }

    /**
     * Entries are 1-based numbers, so "5" toggles list index 4 through getRealPosition. This needs
     * a loaded cursor, and a non-numeric entry throws NumberFormatException.
     */
    public void setSomeItemSelected(String[] selectedItems) {
        int position;
        for ( int i = 0; i < selectedItems.length; i++) {
            position = Integer.parseInt(selectedItems[i]);
            clickPosition(position - 1, false);
        }
    }

    public void scrollListToNote(int chapter, int subChapter, int position) {
        // The scroll uses position as a list index, while the note target comes from
        // getPositionByChapter with position + 1, in the chapter passed in.
        lvData.postDelayed(new ScrollToRowRunnable(position), 100);

        position = dbHelper.getPositionByChapter(chapter, subChapter,
                position + 1);
        scAdapter.menuItem = position;

        DialogUtil.showAddANoteDialog(getActivity(), chapter, subChapter, scAdapter.menuItem, this);
    }

    public boolean isMenuButtonShow() {
        // Returns false before onCreateView, while selectedSet is still null.
        if (selectedSet != null) {
            if (selectedSet.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the selection and closes the toolbar. The redraw is posted to the UI thread and
     * skipped if the activity is finishing.
     */
    public void hideMenuButton() {
        selectedSet.clear();
        HideFab();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (!getActivity().isFinishing()) {
                        scAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Resets the list margin and folds the toolbar, then hides the fab 250 ms later. INVISIBLE
     * keeps the fab's space in the layout, and clickPosition shows it again on the next selection.
     */
    private void HideFab() {
        setMargins(lvData, 0, 0, 0, 0);

        layout.hide();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    /**
     * Opens a full-screen dialog that shows the long-pressed row's text. A selection in it offers
     * only this file's share and copy items.
     */
    private void DefineWord(String word) {

        final Dialog mDialog = new Dialog(getActivity());
        Window window = mDialog.getWindow();
        // Window features must be requested before setContentView, so this call has to come first.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView((preferences.isNightMode() ? R.layout.dialog_define_n :
                R.layout.dialog_define));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView verseText = (TextView) mDialog.findViewById(R.id.textView);
        ImageButton backButton = (ImageButton) mDialog.findViewById(R.id.back_btn);

        // Making the text selectable is what lets a selection start the custom action mode below.
        verseText.setTextIsSelectable(true);
        verseText.setText(word);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        verseText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                // menu_main supplies the share and copy items handled in onActionItemClicked.
                inflater.inflate(R.menu.menu_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                // Removes the stock select-all, cut and copy entries, so only the custom items
                // remain.
                arg1.removeItem(android.R.id.selectAll);
                arg1.removeItem(android.R.id.cut);
                arg1.removeItem(android.R.id.copy);
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Both handled items act on the selected text, then end the action mode and close
                // the dialog; any other item returns false.
                switch (item.getItemId()) {
                    case R.id.menu_item_share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getSelectedText(verseText).toString());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        mode.finish();
                        mDialog.dismiss();
                        return true;

                    case R.id.menu_item_copy:
                        copyString(getSelectedText(verseText).toString());
                        mode.finish();
                        mDialog.dismiss();
                        return true;
                    default:
                        return false;
                }
            }

        });

        mDialog.show();
    }

    /**
     * Returns the whole text unless the view has focus. With focus it takes the smaller and larger
     * of the two selection ends, clamped at 0: ends 10 and 4 give 4..10, and -1 for both (no
     * selection) gives an empty sequence.
     */
    private CharSequence getSelectedText(TextView text) {
        int start = 0;
        int end = text.getText().length();
        final boolean hasSelection = text.isFocused();
        if (hasSelection) {
            final int selStart = text.getSelectionStart();
            final int selEnd = text.getSelectionEnd();
            start = Math.max(0, Math.min(selStart, selEnd));
            end = Math.max(0, Math.max(selStart, selEnd));
        }
        return text.getText().subSequence(start, end);
    }
}
