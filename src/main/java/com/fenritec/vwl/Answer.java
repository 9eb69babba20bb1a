package com.fenritec.vwl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One answer of a question, read from the answers table. givenAnswer is the user's choice and
 * stays false until the user picks the answer.
 */
public class Answer {
	public String answer;
	public boolean istrue;
	public boolean givenAnswer;

	public Answer(int question, int answerid, DbHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select answer, istrue from answers where question = ? and answerid = ?",
				new String[]{String.valueOf(question), String.valueOf(answerid)});
		cursor.moveToFirst();
		this.answer = cursor.getString(cursor.getColumnIndex("answer"));
		// Flags are stored as integers, and only 1 counts as true.
		this.istrue = cursor.getInt(cursor.getColumnIndex("istrue")) == 1;
		cursor.close();
	}
}
