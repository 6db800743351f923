package com.example.db;

/**
 * Builds the extra WHERE condition of the Bible searches that keeps a verse from matching a word
 * that stands only inside an HTML tag or attribute, such as "color" in
 * {@code <font color="#ff0000">}, while a verse that has the word in its text still matches.
 */
class SqlHtmlTagUtil {

    /**
     * Returns " AND EXISTS (...)", appended after the search's other conditions. For the row at
     * hand a recursive common table expression (SQLite 3.8.3 and later) removes the tags of the
     * column one at a time, each from the first '<' to the next '>'; a '<' with no later '>' is
     * left as it is. The text left when no whole tag remains must contain every word, compared
     * the way the searches compare the raw text (UPPER and LOWER with LIKE, '/' as escape).
     * Words contain no '<' or '>', so each occurrence is either inside one tag or outside them
     * all. The words come quote-escaped from the search, which writes them into its own LIKE
     * patterns the same way, so they go into the SQL as they are.
     */
    static String getIgnoreTagsAndAttributeQuery(String column, String[] words) {
        // 1-based position of the first '<' in t, 0 when there is none.
        String tagStart = "instr(t, '<')";
        // Position of the first '>' counted from that '<', which is the tag's length. For t =
        // "a<b>c", tagStart is 2 and tagLength is 3, so one step yields "a" || "c" = "ac".
        String tagLength = "instr(substr(t, " + tagStart + "), '>')";
        // Both must hold, so a '<' with no later '>' ends the recursion.
        String hasTag = tagStart + " > 0 AND " + tagLength + " > 0";
        StringBuilder query = new StringBuilder();
        // Only the last row of plain, the one no step can shorten, passes the outer WHERE.
        query.append(" AND EXISTS (WITH RECURSIVE plain(t) AS (SELECT ").append(column)
                .append(" UNION ALL SELECT substr(t, 1, ").append(tagStart).append(" - 1) || substr(t, ")
                .append(tagStart).append(" + ").append(tagLength).append(") FROM plain WHERE ")
                .append(hasTag).append(") SELECT 1 FROM plain WHERE NOT (").append(hasTag).append(")");
        for (String word : words) {
            query.append(" AND (UPPER(t) LIKE '%").append(word.toUpperCase()).append("%' ESCAPE '/'")
                    .append(" OR LOWER(t) LIKE '%").append(word.toLowerCase()).append("%' ESCAPE '/')");
        }
        query.append(")");
        return query.toString();
    }
}
