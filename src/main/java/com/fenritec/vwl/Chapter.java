/*
 * Holds one chapter, or one volume heading, for chapter lists. A chapter is built from explicit
 * values or from a cursor row; a heading is a "Band n" entry with isVolumeTitle set.
 */
package com.fenritec.vwl;

import android.database.Cursor;

public class Chapter {

	public String title;
	public String shortTitle;
	public int chapter;
	public int volume;
	public int hepStarsTests;
	public int hepStarsFlashcards;
	public Boolean isVolumeTitle = false;
	public Boolean isDeleteButton = false;
	
	public Chapter() {
		
	}
	
	public Chapter(int chapter, int volume, String shortTitle, String title, int hepStarsTests, int hepStarsFlashcards) {
		this.chapter = chapter;
		this.volume = volume;
		this.title = title;
		this.shortTitle = shortTitle;
		this.hepStarsTests = hepStarsTests;
		this.hepStarsFlashcards = hepStarsFlashcards;
		isVolumeTitle = false;
	}

	/**
	 * For a volume heading only volume and title are set; chapter number and star counts stay 0.
	 */
	public Chapter(int volume, Boolean isVolumeTitle) {
		this.volume = volume;
		this.title = "Band " + volume;
		this.isVolumeTitle = isVolumeTitle;
	}

	/**
	 * Reads the cursor's current row, with "_id" becoming the chapter number. The cursor must
	 * contain all six named columns.
	 */
	public Chapter(Cursor cursor) {
		this(
				cursor.getInt(cursor.getColumnIndex("_id")), 
				cursor.getInt(cursor.getColumnIndex("chapter_volume")), 
				cursor.getString(cursor.getColumnIndex("chapter_title_short")), 
				cursor.getString(cursor.getColumnIndex("chapter_title")),
				cursor.getInt(cursor.getColumnIndex("hepstars")),
				cursor.getInt(cursor.getColumnIndex("hepstarsflashcard")));
	}
}
