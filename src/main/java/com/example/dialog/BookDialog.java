/*
 * Shows the verses that a BookUrl refers to. The title comes from its word, the list comes from
 * rows returned by dbHelper.getText, and a Read button opens MainActivity at that location.
 * onCreate picks the night or day layout, opens the database helper, binds the views, loads the
 * data, wires the buttons, and then sizes the window to the measured height of the list text. That
 * height is capped by the screen height. mShow records whether the dialog is open and has not been
 * closed by its own buttons or the back key. onStop releases the adapter's cursor and closes the
 * helper.
 */
package com.example.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.BookDialogAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.BookUrl;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.MainActivity;
import com.pelmefen.godnames.R;

public class BookDialog extends BaseDialog implements View.OnClickListener {

    private Button btnRead;
    private Button btnOk;

    private TextView txtTitle;
    /**
     * Set in show and cleared in hideDialog; isShowing combines it with the platform state.
     */
    private boolean mShow;
    private BookDialogAdapter scAdapter;
    private BookUrl bookUrl;
    private Activity context;
    private ListView dialogList;
    /**
     * Installed in onCreate rather than in the constructor.
     */
    private DialogInterface.OnDismissListener listener;
    DataBaseHelper dbHelper;

    public BookDialog(Activity context, BookUrl url, DialogInterface.OnDismissListener listener) {
        super(context);
        this.context = context;
        bookUrl = url;
        this.listener = listener;
    }

    /**
     * Builds a new dialog with the same url and dismiss listener as an existing one.
     */
    public BookDialog(Activity context, BookDialog bookDialog) {
        super(context);
        this.context = context;
        this.bookUrl = bookDialog.getBookUrl();
        this.listener = bookDialog.getListener();
    }

    public BookUrl getBookUrl() {
        return this.bookUrl;
    }

    public DialogInterface.OnDismissListener getListener() {
        return this.listener;
    }

    private BiblePreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        boolean isNightMode = preferences.isNightMode();
        if (isNightMode) {
            setContentView(R.layout.dialog_layout_n);
        } else {
            setContentView(R.layout.dialog_layout);
        }
        // Created on every onCreate and closed in onStop.
        dbHelper = new DataBaseHelper(context);

        mapView();
        initData();
        initListener();
        // Must come after initData, because the height is computed from the adapter rows.
        updateSizeView();
        setOnDismissListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void updateSizeView() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the title and buttons report
        // their natural sizes for the getMeasuredHeight calls below.
        decorView.measure(0, 0);
        int dialogHeight = getListViewHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.padding_element) * 2, size.x) + txtTitle.getMeasuredHeight() +
                btnRead.getMeasuredHeight() + btnOk.getMeasuredHeight()
                + getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_button_padding) * 6;
        int maxAllowHeight = size.y - getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin_top_bottom) * 2;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Copying the current attributes means only the height is changed.
        params.copyFrom(getWindow().getAttributes());
        params.height = dialogHeight > maxAllowHeight ? maxAllowHeight : dialogHeight;
        getWindow().setAttributes(params);
    }

    /**
     * Sums an estimated height for every adapter row, then adds heightMore once. getItem(i) moves
     * the cursor to row i, so the position check finds the last row, which gets an extra "<br>"
     * and therefore an extra line.
     */
    private int getListViewHeight(int heightMore, int width) {
        int heightItem = 0;
        for (int i = 0; i < scAdapter.getCount(); i++) {
            Cursor cursor = (Cursor) scAdapter.getItem(i);
            // getColumnIndexOrThrow throws if the cursor from getText has no "text" column.
            String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            if (cursor.getPosition() == cursor.getCount() - 1) {
                text += "<br>";
            }
            heightItem += getHeightItem(new SpannableString(Html.fromHtml(text)), width);
        }
        return heightItem + heightMore;
    }

    /**
     * Lays the row out in an off-screen TextView using the reader's font, size and spacing. The
     * width is width/1.3, so 1080 gives 830. The result adds one spare line, so 3 lines at 50 px
     * give 200.
     */
    private int getHeightItem(SpannableString text, int width) {
        TextView txtRow = new TextView(getContext());

        txtRow.setWidth((int) (width / 1.3));
        // Create custom font style
        txtRow.setTypeface(preferences.getTypeface());
        // Set custom text size
        txtRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) preferences.getTextSize());
        // Set custom spacing
        txtRow.setLineSpacing(0, preferences.getSpacing());

        // load text for textview
        txtRow.setText(text);
        // Should to measure
        txtRow.measure(
                View.MeasureSpec.makeMeasureSpec((int) (width / 1.3), View.MeasureSpec.EXACTLY),
                0);
        // Get height of Item
        return txtRow.getLineHeight() * (txtRow.getLineCount() + 1);
    }

    private void mapView() {
        dialogList = (ListView) findViewById(R.id.dialogList);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnRead = (Button) findViewById(R.id.btnRead);
        btnOk = (Button) findViewById(R.id.btnOk);

    }

    private void initListener() {
        btnRead.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void initData() {
        // "%20" sequences in the word become spaces, so "a%20b" shows as "a b".
        txtTitle.setText(bookUrl.getRword().replace("%20", " "));
        btnRead.setText(new StringBuilder().append(getContext().getString(R.string.read)).append(bookUrl.getChapter()).append(" ").append(bookUrl.getChapterNum()));
        // select chapter review from DB
        Cursor rs = dbHelper.getText(bookUrl);
        boolean isNightMode = preferences.isNightMode();
        if (isNightMode) {

            // The adapter binds only the "position" column to item_text1, but getListViewHeight
            // also reads "text", so the cursor needs both columns.
            scAdapter = new BookDialogAdapter(context,
                    R.layout.row_main_lsv_n, rs,
                    new String[]{"position"},
                    new int[]{R.id.item_text1}, 0);
        } else {
            scAdapter = new BookDialogAdapter(context,
                    R.layout.row_main_lsv, rs,
                    new String[]{"position"},
                    new int[]{R.id.item_text1}, 0);
        }

        dialogList.setAdapter(scAdapter);
    }


    @Override
    public void show() {
        mShow = true;
        super.show();
    }

    /**
     * True from show until the dialog is dismissed in any way, a touch outside or cancel included.
     */
    @Override
    public boolean isShowing() {
        // The platform state can be true after hideDialog only briefly; requiring mShow makes the
        // result false as soon as hideDialog runs.
        return mShow && super.isShowing();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The verses' cursor and the helper are released when the dialog closes.
        scAdapter.changeCursor(null);
        dbHelper.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                hideDialog();
                break;

            case R.id.btnRead:
                readButtonClick();
                hideDialog();
                break;
        }
    }

    private void readButtonClick() {
        if (scAdapter != null) {
            // The chapter number and first position are parsed with Integer.parseInt, which throws
            // NumberFormatException on text that is not numeric.
            int chapterId = dbHelper.getChapterIdByName(bookUrl.getChapter());
            int currentSubChapterID = Integer.parseInt(bookUrl.getChapterNum());
            // Turns the first 1-based position into a 0-based rank, so "5" becomes 4.
            int position = Integer.parseInt(bookUrl.getPositions()[0]) - 1;
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("chapter_id", chapterId);
            intent.putExtra("subchapter_id", currentSubChapterID);
            intent.putExtra("rank", position);
            intent.putExtra("selected", true);
            intent.putExtra("positionArray", bookUrl.getPositions());
            // If MainActivity is already in the task, the activities above it are closed and it
            // receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        hideDialog();
    }

    private void hideDialog() {
        dismiss();
        mShow = false;
    }

    @Override
    public void onBackPressed() {
        // Clears mShow before the default back handling runs.
        hideDialog();
        super.onBackPressed();
    }

}
