package com.example.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Exposes only the rows of the wrapped cursor whose target column matches a filter term; index
 * maps filtered positions to underlying positions.
 */
class SearchCursorWrapper extends CursorWrapper {

	private String[] filter;
	private int column;
	private int[] index;
	private int count = 0, pos = 0;

	/**
	 * Get Matches regular expression pattern
	 * */
	private boolean skip(CharSequence source, String match_str) {
		Pattern p = Pattern
				.compile("\\<.*?" + Pattern.quote(match_str) + ".*?\\>", Pattern.DOTALL);
		Matcher m = p.matcher(source);
		return m.find();
	}

	/**
	 * Create a wrapping cursor based on the projection given as a parameter.
	 * 
	 * @param c
	 *            the cursor that is being wrapped
	 * @param filter
	 *            The filter to use when finding elements.
	 * @param column
	 *            the column that is the target of the filter.
	 */
	public SearchCursorWrapper(Cursor c, String[] filter, int column) {
		super(c);

		this.filter = filter;
		// Lowercases the caller's array in place.
		for (int i = 0; this.filter != null && i < this.filter.length; i++) {
			this.filter[i] = this.filter[i].toLowerCase();
		}
		this.column = column;

		if (this.filter != null) {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) {
				super.moveToPosition(i);
				boolean isMatch = false;
				for (String elm : this.filter) {
					// A row matching several terms still takes one slot, because pos advances once
					// per row.
					if (this.getString(this.column).toLowerCase()
							.matches("(.*)" + Pattern.quote(elm) + "(.*)")) {
						index[pos] = i;
						isMatch = true;
					}
				}
				if (isMatch) {
					pos++;
				}
			}
			// count becomes the number of matching rows; index entries past it are unused.
			count = pos;
			// Like a new cursor, this one starts before its first row.
			pos = -1;
			super.moveToFirst();
		} else {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) {
				index[i] = i;
			}
			pos = -1;
		}
	}

	/**
	 * When exact is true, a term must match as a whole word; otherwise it may appear
	 * anywhere. Only columns[0] is searched.
	 */
	public SearchCursorWrapper(Cursor c, String[] filter, boolean exact,
			int[] columns) {
		super(c);

		this.filter = filter;
		for (int i = 0; this.filter != null && i < this.filter.length; i++) {
			this.filter[i] = this.filter[i].toLowerCase();
		}

		if (this.filter != null) {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) {
				super.moveToPosition(i);
				boolean isMatch = false;
				for (String elm : this.filter) {
					String text = this.getString(
							columns[0]).toLowerCase();

					if (exact) {
						// MATCH_EXACT
						if (isContain(text, elm)){
							index[pos] = i;
							isMatch = true;
						}
					} else {
						// MATCH_PARTIALY
						if (text.matches("(.*)" + Pattern.quote(elm) + "(.*)")) {
							index[pos] = i;
							isMatch = true;
						}
					}

				}
				if (isMatch) {
					pos++;
				}
			}
			count = pos;
			pos = -1;
			super.moveToFirst();
		} else {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) {
				index[i] = i;
			}
			pos = -1;
		}
	}

	@Override
	public boolean move(int offset) {
		return this.moveToPosition(pos + offset);
	}

	@Override
	public boolean moveToNext() {
		return this.moveToPosition(pos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return this.moveToPosition(pos - 1);
	}

	@Override
	public boolean moveToFirst() {
		return this.moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return this.moveToPosition(count - 1);
	}

	@Override
	public boolean moveToPosition(int position) {
		// Positions outside 0..count-1 return false without moving the wrapped cursor.
		if (position >= count || position < 0) {
			return false;
		}
		pos = position;
		return super.moveToPosition(index[position]);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getPosition() {
		return pos;
	}

	private boolean isContain(String source, String subItem) {
		// Word boundaries make "god" match "god is" but not "godly".
		String pattern = "\\b" + Pattern.quote(subItem) + "\\b";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(source);
		return m.find();
	}
}
