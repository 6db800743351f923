package com.example.item;

/**
 * Where a found verse is: book (chapter), chapter number (subChapter) and verse position.
 */
public class SearchResult {
    /**
     * Public and mutable: any holder can change them after construction.
     */
    public int chapter;
    public int subChapter;
    public int position;

    public SearchResult(int chapter, int subChapter, int position) {
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.position = position;
    }
}
