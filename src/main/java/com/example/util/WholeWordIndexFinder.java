package com.example.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the occurrences of a search keyword in the plain (tag-free) text of a book page.
 */
public class WholeWordIndexFinder {

    private String text;

    public WholeWordIndexFinder(String text) {
        this.text = text;
    }

    /**
     * Every case-insensitive, non-overlapping occurrence of keyword, in text order. The database
     * search matched the page's HTML, so the keyword may stand only in its markup (or match
     * through a LIKE wildcard) and be missing from the plain text; then the one range returned
     * is the empty one at 0, so the caller still has a first match and its excerpt starts at the
     * beginning of the text.
     */
    public List<IndexWrapper> findIndexesForKeyword(String keyword) {
        List<IndexWrapper> indexes = new ArrayList<IndexWrapper>();
        int length = keyword.length();
        // An empty keyword matches nothing and falls through to the (0, 0) range.
        if (length > 0) {
            for (int i = 0; i + length <= text.length(); i++) {
                // Compared char by char ignoring case, so a match is exactly as long as the
                // keyword.
                if (text.regionMatches(true, i, keyword, 0, length)) {
                    indexes.add(new IndexWrapper(i, i + length));
                    // With the loop's i++, the search resumes just after the match: "aaaa" with
                    // "aa" gives [0, 2) and [2, 4).
                    i += length - 1;
                }
            }
        }
        if (indexes.isEmpty()) {
            indexes.add(new IndexWrapper(0, 0));
        }
        return indexes;
    }
}
