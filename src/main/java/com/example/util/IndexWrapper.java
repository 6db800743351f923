package com.example.util;

/**
 * Where one occurrence of a keyword lies in a text: start inclusive, end exclusive.
 */
public class IndexWrapper {
    private int start;
    private int end;

    /**
     * start equal to end is an empty range, like the no-match result (0, 0).
     */
    public IndexWrapper(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
