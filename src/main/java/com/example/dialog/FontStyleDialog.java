/*
 * Shows a dialog where the reader picks text size, line spacing and typeface, previewing them live
 * on two sample paragraphs loaded from the database. onCreate reads the limits from resources,
 * fills the previews, restores the saved values into two seek bars and a spinner, and then
 * attaches listeners. The seek bars turn integer progress into a size or a spacing and update the
 * previews on every move, but write to the shared preferences only when the touch ends. The
 * spinner saves on each selection. All update helpers act on the same mTextViews list, so the
 * previews must be found before any helper runs.
 */
package com.example.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adapter.FontSpinnerAdapter;
import com.example.db.DataBaseHelper;
import com.example.util.BiblePreferences;
import com.example.util.SettingsTextUtil;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;

public class FontStyleDialog extends BaseDialog {
    Activity context;
    DataBaseHelper dbHelper;
    private BiblePreferences preferences;

    /**
     * Size bounds are whole sp values. The spacing bounds are stored in resources as hundredths
     * and divided by 100 to become line-spacing multipliers.
     */
    private int maxTextSize;
    private int minTextSize;
    private float maxSpacing;
    private float minSpacing;
    private float textSize;
    private float spacing;
    private String[] fontNames;
    private String fontType;

    /**
     * Holds the two preview paragraphs; initTextView and every update helper walk this list in
     * order.
     */
    private List<TextView> mTextViews;
    private TextView sizeText;
    private TextView spacingText;


    public FontStyleDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        preferences.isNightMode();
        setContentView(R.layout.font_style_dialog);

        dbHelper = new DataBaseHelper(context);

        fontNames = context.getResources().getStringArray(R.array.fonts);

        maxTextSize = context.getResources().getInteger(R.integer.max_font_size);
        minTextSize = context.getResources().getInteger(R.integer.min_font_size);
        maxSpacing = context.getResources().getInteger(R.integer.max_font_spacing) / 100f;
        minSpacing = context.getResources().getInteger(R.integer.min_font_spacing) / 100f;
        // This default is replaced by the saved size further down, before anything reads it.
        textSize = context.getResources().getInteger(R.integer.def_font_size);

        mTextViews = new ArrayList<>(2);
        mTextViews.add(((TextView) findViewById(R.id.settings_text1)));
        mTextViews.add(((TextView) findViewById(R.id.settings_text2)));
        sizeText = (TextView) findViewById(R.id.settings_size_text);
        spacingText = (TextView) findViewById(R.id.settings_spacing_text);

        Spinner font_spinner = (Spinner) findViewById(R.id.settings_font_spinner);
        font_spinner.setAdapter(FontSpinnerAdapter.getModeAdapter(context, preferences.isNightMode(), fontNames));

        // The previews are filled before the saved styles are applied below; those style calls act
        // on these same views.
        initTextView();

        SeekBar size_seek = ((SeekBar) findViewById(R.id.settings_size_seek));
        // Progress 0 maps to minTextSize, so the bar spans max minus min steps of 1 sp each.
        size_seek.setMax(maxTextSize - minTextSize);

        SeekBar spacing_seek = ((SeekBar) findViewById(R.id.settings_spacing_seek));
        // Each progress step is 0.05 of spacing; for example, a range from 1.0 to 2.0 gives a
        // maximum of 20.
        spacing_seek.setMax((int) ((maxSpacing - minSpacing) * 20));

        textSize = preferences.getTextSize();
        // Converts the saved size back to progress: with a minimum of 12 and a saved size of 18,
        // the bar is set to 6.
        size_seek.setProgress((int) textSize - minTextSize);
        sizeText.setText(String.valueOf((int) textSize));
        updateTextSize(textSize);

        spacing = preferences.getSpacing();
        // Converts the saved spacing back to progress: with minSpacing 1.0 and a saved 1.5,
        // progress is (0.5 * 20) = 10.
        spacing_seek.setProgress((int) ((spacing - minSpacing) * 20));
        updateSpacing(spacing);
        spacingText.setText(String.format("%.2f",spacing));

        fontType = preferences.getFontType();
        // fontNames needs at least three entries. A saved name that matches none of them falls
        // back to index 0, and updateFontType likewise falls back to sans-serif.
        int fontIndex = 0;
        if (fontType.equalsIgnoreCase(fontNames[0])) {
            fontIndex = 0;
        } else if (fontType.equalsIgnoreCase(fontNames[1])) {
            fontIndex = 1;
        } else if (fontType.equalsIgnoreCase(fontNames[2])) {
            fontIndex = 2;
        }
        font_spinner.setSelection(fontIndex);
        updateFontType(fontType);

        // Size changes redraw the previews on every move but reach the preferences only in
        // onStopTrackingTouch, so one drag stores one value.
        size_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int max = maxTextSize - minTextSize;
                // Progress is clamped to 0..max before mapping, so textSize stays within
                // minTextSize..maxTextSize.
                progress = progress > max ? max : progress;
                progress = progress < 0 ? 0 : progress;
                textSize = progress + minTextSize;
                sizeText.setText(String.valueOf((int) textSize));
                spacingText.setText(String.format("%.2f",spacing));
                updateTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.setTextSize(textSize);
                preferences.save();

            }
        });
        spacing_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int max = (int) ((maxSpacing - minSpacing) * 20);
                progress = progress > max ? max : progress;
                progress = progress < 0 ? 0 : progress;
                // This is the inverse of the setup mapping: progress 10 with minSpacing 1.0 gives
                // 1.5.
                spacing = progress / 20f + minSpacing;
                spacingText.setText(String.format("%.2f",spacing));
                updateSpacing(spacing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the size bar, spacing is saved once, when the drag ends.
                preferences.setSpacing(spacing);
                preferences.save();
            }
        });

        font_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The adapter is built from fontNames, so position indexes the same array. Unlike
                // the seek bars, the choice is saved immediately.
                fontType = fontNames[position];
                preferences.setFontType(fontType);
                preferences.save();
                updateFontType(fontType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Reads up to two rows from getFirstText into the previews. Each row is prefixed with a bold,
     * coloured number 1 or 2 and passed through prepareText before HTML parsing. If the cursor has
     * fewer rows, the remaining preview keeps its layout text. The cursor is closed after the
     * loop.
     */
    private void initTextView() {
        // Get cursor with the first paragraphs
        Cursor cursor = dbHelper.getFirstText();

        // Add numbered format tags to the text of both text views
        for (int i = 0; i < 2 && cursor.moveToNext(); i++) {
            String tag = "<b><font color='#bf360c'>" + (i + 1) + "</font></b>" + "  ";
            String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            text = tag + SettingsTextUtil.getInstance().prepareText(preferences, text);
            mTextViews.get(i).setText(new SpannableString(Html.fromHtml(text)));
        }
        cursor.close();
    }

    private void updateTextSize(float textSize) {
        for (TextView textView : mTextViews) {
            // Sizes are applied in scaled pixels, so the system font scale multiplies them.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    private void updateSpacing(float spacing) {
        for (TextView textView : mTextViews) {
            // Adds zero extra pixels and uses spacing as the multiplier, so 1.0 gives the font's
            // normal line height.
            textView.setLineSpacing(0f, spacing);
        }
    }

    /**
     * Maps the first three fontNames entries, compared without case, to sans-serif, serif and
     * monospace.
     */
    private void updateFontType(String type) {
        Typeface font = Typeface.SANS_SERIF;
        if (type.equalsIgnoreCase(fontNames[0])) {
            font = Typeface.SANS_SERIF;
        } else if (type.equalsIgnoreCase(fontNames[1])) {
            font = Typeface.SERIF;
        } else if (type.equalsIgnoreCase(fontNames[2])) {
            font = Typeface.MONOSPACE;
        }
        for (TextView textView : mTextViews) {
            textView.setTypeface(font);
        }
    }

}
