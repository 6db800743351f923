package com.example.item;

import java.util.TreeSet;

/**
 * What a verse toolbar action works on: the selected verse positions of one Bible page (book
 * and chapter number) and the id of the page fragment that made it.
 */
public class DialogDataBookmark {
    private TreeSet<Integer> selectedSet;
    private int chapter;
    private int subChapter;
    private int uniqueId;

    /**
     * The set is held as passed, not copied, so later changes by its owner show here. TreeSet
     * keeps the positions in ascending order.
     */
    public DialogDataBookmark(TreeSet<Integer> selectedSet, int chapter, int subChapter, int uniqueId) {
        this.selectedSet = selectedSet;
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.uniqueId = uniqueId;
    }

    public int getChapter() {
        return chapter;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public int getUniqueId() {
        return uniqueId;
    }
}
