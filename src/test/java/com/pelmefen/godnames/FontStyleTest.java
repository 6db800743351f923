/*
 * Opens the Bible reader and checks that the first verse row starts at 16 sp. It then changes
 * size, spacing and font in FontStyleDialog through the reader's font button. The test checks the
 * values saved in BiblePreferences and that the verse rows redraw with them. drag wraps
 * setProgress in the listener's start and stop callbacks, because a bare setProgress lacks the
 * touch events a real drag produces. firstVerse returns null until the list has a row, which lets
 * waitFor poll it.
 */
package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.dialog.FontStyleDialog;
import com.example.util.BiblePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reader's font button: the font style dialog saves size, spacing and font, and the reader's
 * verse rows are drawn with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FontStyleTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Drags a seek bar to progress and lets go. */
    private static void drag(Dialog dialog, int id, int progress) {
        SeekBar bar = dialog.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Returns null while there is no verse list or it has no rows yet. This lets waitFor poll
     * until the reader has drawn.
     */
    private static TextView firstVerse(MainActivity reader) {
        ListView verses = TestSupport.shownVerses(reader);
        return verses == null || verses.getChildCount() == 0
                ? null : (TextView) verses.getChildAt(0).findViewById(R.id.item_text2);
    }

    @Test
    public void fontStyleIsSavedAndUsedByTheVerseRows() throws Exception {
        MainActivity reader = TestSupport.openBible(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TestSupport.waitFor(() -> firstVerse(reader) != null);
        // One sp in pixels on this display. Text sizes are compared as multiples of it, 16 before
        // the change and 20 after.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                reader.getResources().getDisplayMetrics());
        assertEquals(16 * sp, firstVerse(reader).getTextSize(), 0.01f);

        reader.findViewById(R.id.scr_font_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FontStyleDialog);
        // Size progress 8 shows "20" and spacing progress 10 shows "1.50", as the dialog's labels
        // confirm below.
        drag(dialog, R.id.settings_size_seek, 8);
        drag(dialog, R.id.settings_spacing_seek, 10);
        ((Spinner) dialog.findViewById(R.id.settings_font_spinner)).setSelection(1);
        // The spinner's selection change is saved after setSelection returns, so the test polls
        // until the preference reads "Serif".
        TestSupport.waitFor(() -> "Serif".equals(BiblePreferences.getInstance().getFontType()));
        assertEquals("20", ((TextView) dialog.findViewById(R.id.settings_size_text)).getText().toString());
        assertEquals("1.50", ((TextView) dialog.findViewById(R.id.settings_spacing_text)).getText().toString());
        dialog.onBackPressed();

        BiblePreferences preferences = BiblePreferences.getInstance();
        // restore re-reads the preferences before the three saved values are checked, as the other
        // tests do after a change.
        preferences.restore();
        assertEquals(20f, preferences.getTextSize(), 0f);
        assertEquals(1.5f, preferences.getSpacing(), 0.001f);
        assertEquals("Serif", preferences.getFontType());
        // The verse list redraws after the dialog closes, so the test waits for a row at exactly
        // 20 sp. It then checks the serif typeface and the 1.5 line spacing on that row.
        TestSupport.waitFor(() -> firstVerse(reader) != null
                && firstVerse(reader).getTextSize() == 20 * sp);
        TextView verse = firstVerse(reader);
        assertEquals(Typeface.SERIF, verse.getTypeface());
        assertEquals(1.5f, verse.getLineSpacingMultiplier(), 0.001f);
    }
}
