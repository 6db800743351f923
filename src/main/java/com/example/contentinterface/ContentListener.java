/*
 * Callbacks for a pressed verse, chapter or book; a book press also gives its name.
 */
package com.example.contentinterface;

public interface ContentListener
{
	public void onVersePressed(int book, int chapter, int verse);
	
	public void onChapterPressed(int book, int chapter);
	
	public void onBookPressed(int book, String bookName);

}
