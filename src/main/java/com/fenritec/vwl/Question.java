/*
 * Loads one question by its test ID from SQLite together with its answers, and writes back whether
 * it was answered correctly. The constructor fills the fields from the questions row and builds
 * Answer objects from the answers table, shuffling them when the row's random flag is set. Callers
 * then set each answer's givenAnswer and call save. The prefix helpers read the answer texts to
 * pick drag-and-drop variants or to join matching texts.
 */
package com.fenritec.vwl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Question {
    private DbHelper dbHelper;
    public int testID;
    public String question;
    public String explanation;
    public String image1;
    public String image2;
    public Answer[] answers;
    public String title;
    public int chapter;
    public int volume;
    public String type;
    public boolean hepStar;
    public boolean random;
    public boolean answeredcorrectly;
    public int solvedQuestionsInChapter;
    public int allQuestionsInChapter;

    public Question(int testID, DbHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.testID = testID;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The ID is concatenated into the SQL; a row for it must exist, and only the first match
        // is read.
        String query = "select * from questions where testid = " + this.testID;
        Cursor questioncursor = db.rawQuery(query, null);
        questioncursor.moveToFirst();
        this.chapter = questioncursor.getInt(questioncursor.getColumnIndex("chapter"));
        this.volume = questioncursor.getInt(questioncursor.getColumnIndex("volume"));
        this.explanation = questioncursor.getString(questioncursor.getColumnIndex("explanation"));
        this.image1 = questioncursor.getString(questioncursor.getColumnIndex("image1"));
        this.image2 = questioncursor.getString(questioncursor.getColumnIndex("image2"));
        this.question = questioncursor.getString(questioncursor.getColumnIndex("question"));
        this.title = questioncursor.getString(questioncursor.getColumnIndex("title"));
        this.type = questioncursor.getString(questioncursor.getColumnIndex("type"));
        // Flags are stored as integers and count as true only when equal to 1.
        this.answeredcorrectly = questioncursor.getInt(questioncursor.getColumnIndex("answeredcorrectly")) == 1;
        this.hepStar = questioncursor.getInt(questioncursor.getColumnIndex("hepStar")) == 1;
        this.random = questioncursor.getInt(questioncursor.getColumnIndex("random")) == 1;
        questioncursor.close();

        query = "select question, answerid from answers where question = " + this.testID;
        Cursor cursor = db.rawQuery(query, null);

        // The array is sized from the row count and filled by cursor position, so answers keep the
        // database order unless shuffled.
        this.answers = new Answer[cursor.getCount()];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            this.answers[cursor.getPosition()] = new Answer(
                    cursor.getInt(cursor.getColumnIndex("question")),
                    cursor.getInt(cursor.getColumnIndex("answerid")),
                    this.dbHelper
            );
            cursor.moveToNext();
        }
        cursor.close();

        // Each slot is swapped with a random slot at or after it (Fisher-Yates), so every order is
        // equally likely.
        if (this.random) { // shuffle
            Random rnd = new Random();
            for (int i = 0; i < this.answers.length; i++) {
                // index lies between i and length-1; e.g. with 4 answers and i = 1, nextInt(3)
                // gives 0..2, so index is 1..3.
                int index = i + rnd.nextInt(this.answers.length - i);
                // Vertauschen
                Answer a = this.answers[i];
                this.answers[i] = this.answers[index];
                this.answers[index] = a;
            }
        }
    }

    public void save() {

        // For Cloze types answeredcorrectly is not recomputed here and keeps the value set on the
        // object; otherwise it is true only if every answer's givenAnswer equals its istrue.
        if (!type.contains("Cloze")) {
            this.answeredcorrectly = true;
            for (Answer a : this.answers) {
                if (a.givenAnswer != a.istrue) {
                    this.answeredcorrectly = false;
                }
            }
        }

        // save only ever sets hepStar to true, so once stored as set it stays set on later loads
        // and saves.
        if (this.answeredcorrectly) {
            this.hepStar = true;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("answeredcorrectly", this.answeredcorrectly);
            cv.put("hepStar", this.hepStar);
            db.update("questions", cv, "testid = " + this.testID, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {

            // Any exception during the update ends the process with status 99.
            System.exit(99);
        } finally {
            db.endTransaction();
        }
    }

    public String getAnswerTextWithPrefix(String prefix) {
        List<String> matches = new ArrayList<String>();
        for (int j = 0; j < this.answers.length; j++) {
            // Answer texts are read as a one-character prefix, a separator and the text from index
            // 2; e.g. answers "A:foo" and "a:bar" with prefix "A" give "foo___bar", and no match
            // gives an empty string.
            if (prefix.equalsIgnoreCase(this.answers[j].answer.substring(0,1))) {
                matches.add(this.answers[j].answer.substring(2));
            }
        }

        return TextUtils.join("___",matches);
    }

    public String getdndClient() {

        List<String> prefixlist = new ArrayList<String>();
        for (int j = 0; j < this.answers.length; j++) {
            String prefix = this.answers[j].answer.substring(0,1);

            // First characters are compared against all earlier ones, ignoring case; the first
            // repeat returns the multi variant, e.g. prefixes A, B, a return it at the third
            // answer, while no answers give the single variant.
            for (String dbprefix : prefixlist ) {
                if ( prefix.equalsIgnoreCase(dbprefix) ) {
                    return "DndGlossarMulti/DndGlossarMulti";
                }
            }

            prefixlist.add(prefix);
        }
        // Alle Antworten sind eindeutig
        return  "DndGlossar/DndGlossar";
    }

    public String getdndChecker() {

        List<String> prefixlist = new ArrayList<String>();
        for (int j = 0; j < this.answers.length; j++) {
            String prefix = this.answers[j].answer.substring(0,1);

            // Same duplicate-prefix test as getdndClient, choosing between the checker variants.
            for (String dbprefix : prefixlist ) {
                if ( prefix.equalsIgnoreCase(dbprefix) ) {
                    return "DndCheckerMulti/DndCheckerMulti";
                }
            }

            prefixlist.add(prefix);
        }
        // Alle Antworten sind eindeutig
        return  "DndChecker/DndChecker";
    }
}
