package com.example.item;

/**
 * The parts of a Bible link in a book page: book name (chapter), chapter number, the verse
 * numbers and the link's label (rword).
 */
public class BookUrl {
    private String chapter;
    /**
     * Kept as text, like the verse numbers, so nothing is parsed here.
     */
    private String chapterNum;
    /**
     * Held as passed, not copied; null until set.
     */
    private String[] positions;
    private String rword;

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String[] getPositions() {
        return positions;
    }

    public void setPositions(String[] positions) {
        this.positions = positions;
    }

    public String getRword() {
        return rword;
    }

    public void setRword(String rword) {
        this.rword = rword;
    }
}
