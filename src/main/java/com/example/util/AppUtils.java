/*
 * Bolds each case-insensitive occurrence of a word in a SpannableString, adding spans to the
 * passed object itself and returning that same object.
 */
package com.example.util;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class AppUtils {

	@SuppressLint("WrongConstant")
	public static SpannableString replaceOnBoldSp(SpannableString spannableString, String word) {

		// an empty word would match at the same position forever
		if (word.isEmpty()) {
			return spannableString;
		}

		int pos = 0;
		String iterationString = spannableString.toString().toLowerCase();

		while (true) {
			pos = iterationString.indexOf(word.toLowerCase(), pos);

			if (pos == -1) {
				break;
			}

			spannableString.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + word.toLowerCase().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Skipping the full match length means overlapping hits are not bolded: for "aa" in
			// "Aaa" only positions 0 to 2 get a span.
			pos += word.toLowerCase().length();
		}
		
		return spannableString;
	}
}
