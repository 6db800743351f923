/*
 * Value key made of a book and a chapter number; equals and hashCode both use the two ints, so
 * equal pairs find the same cache entry.
 */
package com.example.item;

/**
 * A book and chapter pair, the key under which DataBaseHelper caches a chapter's page position.
 */
public class ChapterSubChapter {
    private int chapter;
    private int subChapter;

    public ChapterSubChapter(int chapter, int subChapter) {
        this.chapter = chapter;
        this.subChapter = subChapter;
    }

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChapterSubChapter)) {
            return false;
        }
        ChapterSubChapter other = (ChapterSubChapter) o;
        return chapter == other.chapter && subChapter == other.subChapter;
    }

    @Override
    public int hashCode() {
        // For example, (2, 5) gives 31 * 2 + 5 = 67, and so does (1, 36); equals tells such pairs
        // apart.
        return 31 * chapter + subChapter;
    }
}
