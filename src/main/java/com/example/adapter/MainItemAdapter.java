package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.BiblePreferences;
import com.example.util.SettingsTextUtil;
import com.example.view.MarkerTextView;
import com.pelmefen.godnames.R;

import java.util.Set;

/**
 * Cursor adapter for populating the list with chapter content
 * Implements Apply highlights
 */
public class MainItemAdapter extends SimpleCursorAdapter {
	public Integer menuItem;
	private int layout;
	private final LayoutInflater inflater;
	private BiblePreferences preferences = BiblePreferences.getInstance();
	private Set<Integer> selectedSet, headSet;
	private Context context;
	/**
	 * Every cursor row before this offset is hidden. getCount subtracts it and bindView adds it
	 * back.
	 */
	private int startPosition;// offset of the shown rows within the cursor
	private int textSizeSp;
	private float lineSpacing;
	private int leftMargin;
    private View.OnClickListener listener;
	private Typeface typeface;


	public MainItemAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to, int flags, Set<Integer> selectedSet,
			Set<Integer> headSet, Fragment fragment) {

		super(context, layout, cursor, from, to, flags);
		preferences.restore();
		this.context = context;
		this.layout = layout;
		this.inflater = LayoutInflater.from(this.context);
		this.startPosition = 0;
		this.textSizeSp = context.getResources().getInteger(
				R.integer.def_font_size);
		this.lineSpacing = context.getResources().getInteger(
				R.integer.def_font_spacing) / 100.0f;
		this.leftMargin = 0;
		this.selectedSet = selectedSet;
		this.headSet = headSet;
        // The fragment passed in must implement View.OnClickListener, or this cast throws.
        this.listener = (View.OnClickListener)fragment;
		this.typeface = preferences.getTypeface();
        // These stored settings replace the resource defaults set above.
        this.textSizeSp = (int) preferences.getTextSize();
        this.lineSpacing = preferences.getSpacing();
	}

	/**
	 * set the offset of the first shown row within the cursor
	 * **/
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	/** view creates from layout and returns */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layout, null);
	}

	/**
	 * get number of items on cursor after the start position
	 * @return number of items, 0 if there is no cursor
	 */
	@Override
	public int getCount() {
		// With no cursor the superclass count can throw a null pointer, which is reported as 0. If
		// startPosition exceeds the cursor size the result is negative.
		try {
			return super.getCount() - startPosition;
		} catch (NullPointerException e) {
			return 0;
		}
	}

    /**
     *
     * @param view bindable view
     * @param context
     * @param cursor bindable cursor
     * setup bindable view's appearance*/
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Shifts the cursor by the start offset before binding. With offset 10 and list row 0,
		// cursor row 10 is bound.
		cursor.moveToPosition(startPosition + cursor.getPosition());
		super.bindView(view, context, cursor);
		int position, color;
		TextView item_text1 = (TextView) view.findViewById(R.id.item_text1);//chapter position
		MarkerTextView item_text2 = (MarkerTextView) view.findViewById(R.id.item_text2);//chapter content
		this.setupTextSettings(item_text2);
		ImageView bookmarkImage = (ImageView) view
				.findViewById(R.id.text_item_bookmark);
		ImageView noteImage = (ImageView) view
				.findViewById(R.id.text_item_note);
		// The marker is cleared so a recycled row does not keep an old highlight.
		item_text2.setup(0, 0.0f, 0.0f, 0);
		// text - column pointer for retrieving 'text' text column
		int text = cursor.getColumnIndexOrThrow("text");
		// position_col - column pointer for retrieving 'position' column
        int position_col = cursor.getColumnIndexOrThrow("position");

        ((Button) view.findViewById(R.id.text_item_menu_button)).setOnClickListener(listener);//set listener for popup

		// position - current position chapter
		position = cursor.getInt(cursor
				.getColumnIndexOrThrow("position"));
		// color - highlight code of the verse
		color = cursor.getInt(cursor
				.getColumnIndexOrThrow("highlight"));

		// look exist or not for chapter note or bookmark
		if (cursor.isNull(cursor
				.getColumnIndexOrThrow("bookmark"))) {
			bookmarkImage.setVisibility(View.INVISIBLE);
		} else {
			bookmarkImage.setVisibility(View.VISIBLE);
		}
		if (cursor.isNull(cursor.getColumnIndexOrThrow("note"))) {
			noteImage.setVisibility(View.INVISIBLE);
		} else {
			noteImage.setVisibility(View.VISIBLE);
		}

		// if both bookmark and note is at chapter paddings changes between
		// bookmark and note image
		if (noteImage.getVisibility() == View.VISIBLE
				&& bookmarkImage.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) noteImage
					.getLayoutParams();
			// Pushes the note icon 5px down when both icons show; other rows set it back to 0, as a
			// recycled row keeps its margin.
			p.setMargins(0, 5, 0, 0);
			noteImage.setLayoutParams(p);
		} else {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) noteImage.getLayoutParams();
			p.setMargins(0, 0, 0, 0);
			noteImage.setLayoutParams(p);
		}

		SpannableString sstr = null;

		// Adds a line break only after the last cursor row, giving the final verse trailing space.
		String item_text = SettingsTextUtil.getInstance().prepareText( preferences,
				cursor.getString(text))
						+ (cursor.getPosition() == cursor.getCount() - 1 ? "<br>"
								: "");

		if (preferences.isNightMode()) {
			sstr = new SpannableString(Html.fromHtml("<b><font color='#FFBFBFBF'>"
					+ position + "</font></b>  " + item_text));

		} else {
			sstr = new SpannableString(Html.fromHtml("<b><font color='#bf360c'>"
					+ position + "</font></b>  " + item_text));
		}

		// item_text1 = chapter position on whole content.
		item_text1.setText(cursor.getString(position_col));
		// prefindex - length of position text + 1
		int prefindex = String.valueOf(position).length() + 1;
		// transparent background span
		sstr.setSpan(new BackgroundColorSpan(0xFFFFFF), 0, sstr.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// space - indent space
		float space;
		// Verse 1 indents by leftMargin, which is 0. Other verses indent the marker by the
		// measured width of the number prefix.
		if (position == 1) {
			space = this.leftMargin;
		} else {
			space = item_text2.getPaint().measureText(sstr, 0, prefindex);
		}
		switch (color) {
		case 0:
			break;
		case 1://violet
			item_text2.setup(context.getResources().getColor(
					R.color.rainbow_violet), space, textSizeSp * lineSpacing, 0);
			break;
		case 2://indigo
			item_text2.setup(context.getResources().getColor(
					R.color.rainbow_indigo), space, textSizeSp * lineSpacing, 0);
			break;
		case 3://blue
			item_text2.setup(
					context.getResources().getColor(R.color.rainbow_blue),
					space, textSizeSp * lineSpacing, 0);
			break;
		case 4://green
			item_text2.setup(context.getResources().getColor(
					R.color.rainbow_green), space, textSizeSp * lineSpacing, 0);
			break;
		case 5://yellow
			item_text2.setup(
					context.getResources().getColor(R.color.rainbow_yellow),
					space, textSizeSp * lineSpacing, 0);
			break;
		case 6://orange
			item_text2.setup(context.getResources().getColor(
					R.color.rainbow_orange), space, textSizeSp * lineSpacing, 0);
			break;
		case 7://red
			item_text2.setup(
					context.getResources().getColor(R.color.rainbow_red),
					space, textSizeSp * lineSpacing, 0);
			break;
		case 8://underline
			// highlight item_text2 with underline effect
			// UnderlineSpan - for text underlinding
			sstr.setSpan(new UnderlineSpan(),
					prefindex, sstr.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			break;
		}

		// Selection background applies only to verses whose position is in selectedSet. The
		// headSet loop changes nothing.
		if (!selectedSet.isEmpty()) {

			if (!headSet.isEmpty()) {
				for (int head : headSet) {
					if (head < position) {
						int index = startPosition;
						index = index - index;
					}
				}
			}

			if (selectedSet.contains(position))// check whether this verse is selected
			{
				sstr.setSpan(
						new BackgroundColorSpan(context.getResources()
								.getColor(R.color.selected_item_text_n)),
						prefindex, sstr.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		item_text2.setText(sstr);
	}

	/**
	 * Setups text setting like(size, height, font and so on)
	 * @param view text chapter view
	 */
	private void setupTextSettings(MarkerTextView view) {
		view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setLineSpacing(0, lineSpacing);
	}
}
