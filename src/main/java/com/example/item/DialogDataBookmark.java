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
    private int unicId;

    public DialogDataBookmark(TreeSet<Integer> selectedSet, int chapter, int subChapter, int unicId) {
        this.selectedSet = selectedSet;
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.unicId = unicId;
    }

    public int getNameChapter() {
        return chapter;
    }

    public int getIntNumberChapter() {
        return subChapter;
    }

    public int getUnicId() {
        return unicId;
    }
}
