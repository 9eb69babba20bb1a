/*
 * Builds, fills and queries the SQLite store behind a glossary and test trainer: flashcard items,
 * persons, chapters, the links between items and chapters, and test questions with their answers.
 * onCreate creates the tables and loads them from bundled asset files, and onUpgrade reloads the
 * same content into the existing tables. Read methods share one cached handle from getReadableDB,
 * while several write methods open getWritableDatabase and close it afterwards. Flashcard learning
 * runs as a loop: findNextItem picks due cards using filters from app.prefs, and flashCardright or
 * flashCardFalse then update success, failed and nexttry. The fill methods set the "IsMutliVolume"
 * preference, and createChapterTable reads it to prefix short chapter titles.
 */
package com.fenritec.vwl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Every table is created and filled through onCreate and onUpgrade, which SQLiteOpenHelper calls
 * the first time a database handle is requested.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();
    public static final String DB_NAME = "VWL.sqldb";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade on the next open, which reloads
     * all bundled content.
     */
    public static final int DB_VERSION = 77;

    public static final String TABLE_NAME_ITEM = "item";
    public static final String TABLE_NAME_QUESTIONS = "questions";
    public static final String TABLE_NAME_CHAPTER = "chapter";
    public static final String TABLE_NAME_ITEMCHAPTER = "itemChapter";
    public static final String TABLE_NAME_ANSWERS = "answers";
    public static final String COLUMN_NAME_ITEMCHAPTER_CHAPTERID = "chapter_id";
    public static final String COLUMN_NAME_ITEMCHAPTER_ITEMID = "item_id";
    public static final String COLUMN_NAME_ITEMCHAPTER_VOLUMEID = "volume_id";
    public static final String COLUMN_NAME_QUESTIONS_QUESTION = "question";
    public static final String COLUMN_NAME_QUESTIONS_TESTID = "testid";
    public static final String COLUMN_NAME_QUESTIONS_IMAGE1 = "image1";
    public static final String COLUMN_NAME_QUESTIONS_IMAGE2 = "image2";
    public static final String COLUMN_NAME_QUESTIONS_EXPLANATION = "explanation";
    public static final String COLUMN_NAME_QUESTIONS_HEPSTAR = "hepStar";
    public static final String COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY = "answeredcorrectly";
    public static final String COLUMN_NAME_QUESTIONS_CHAPTER = "chapter";
    public static final String COLUMN_NAME_QUESTIONS_TYPE = "type";
    public static final String COLUMN_NAME_QUESTIONS_RANDOM = "random";
    public static final String COLUMN_NAME_QUESTIONS_TITLE = "title";
    public static final String COLUMN_NAME_QUESTIONS_VOLUME = "volume";
    /**
     * The chapter id lives in the column "_id", and it is unique only together with
     * chapter_volume, which is the composite primary key set up in createChapterTable.
     */
    public static final String COLUMN_NAME_CHAPTER_CHAPTER = "_id";
    public static final String COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS = "hepstarsflashcard";
    public static final String COLUMN_NAME_CHAPTER_HEPSTARS_TESTS = "hepstars";
    public static final String COLUMN_NAME_CHAPTER_TITLE = "chapter_title";
    public static final String COLUMN_NAME_CHAPTER_VOLUME = "chapter_volume";
    public static final String COLUMN_NAME_CHAPTER_TITLE_SHORT = "chapter_title_short";
    public static final String COLUMN_NAME_ANSWERS_ANSWER = "answer";
    public static final String COLUMN_NAME_ANSWERS_ANSWERID = "answerid";
    public static final String COLUMN_NAME_ANSWERS_GIVENANSWER = "givenAnswer";
    public static final String COLUMN_NAME_ANSWERS_ISTRUE = "istrue";
    public static final String COLUMN_NAME_ANSWERS_QUESTION = "question";
    public static final String COLUMN_NAME_ITEM_TITLE = "title";
    public static final String COLUMN_NAME_ITEM_ID = "_id";
    public static final String COLUMN_NAME_ITEM_STAR = "star";
    public static final String COLUMN_NAME_ITEM_FAILED = "failed";
    public static final String COLUMN_NAME_ITEM_SUCCESS = "success";
    public static final String COLUMN_NAME_ITEM_NEXTTRY = "nexttry";
    public static final String COLUMN_NAME_ITEM_LASTTRY = "lastTry";
    public static final String COLUMN_NAME_ITEM_DEFINITION = "definition";
    public static final String COLUMN_NAME_ITEM_HTMLDEFINITION = "htmldefinition";
    public static final String COLUMN_NAME_ITEM_SORTTITLE = "sortTitle";
    public static final String COLUMN_NAME_ITEM_FAVORITE = "favourite";
    public static final String COLUMN_NAME_ITEM_TITLEINDEX = "titleIndex";
    public static final String COLUMN_NAME_ITEM_CHAPTER = "chapter";
    public static final String COLUMN_NAME_ITEM_VOLUME = "volume";
    public static final String COLUMN_NAME_ITEM_TYPE = "itemType";
    /**
     * These are the two values stored in itemType: fillPerson writes "person", while fillGlossar
     * and saveItem write "item"; query filters on them through its kind argument.
     */
    public static final String COLUMN_NAME_ITEM_TYPE_VALUE_PERSON = "person";
    public static final String COLUMN_NAME_ITEM_TYPE_VALUE_ITEM = "item";
    /**
     * The left outer join keeps chapters that have no questions, so callers can test
     * COUNT(questions.testid), which ignores the NULLs of unmatched rows.
     */
    public static final String JOIN_QUESTIONS_TO_CHAPTERS = " left outer join questions on chapter._id = questions.chapter and chapter.chapter_volume = questions.volume ";
    /**
     * An inner join, so a chapter appears only when at least one item has the same chapter id and
     * volume.
     */
    public static final String JOIN_ITEMS_TO_CHAPTERS = " join item on chapter._id = item.chapter and chapter.chapter_volume = item.volume ";
    /**
     * This is the application object passed to the constructor. It supplies the shared preferences
     * that hold the learning filters and the multi-volume flag.
     */
    private GlossarApp app;

    /**
     * Returns a cursor that the caller must close. When isFlashcard is true, the cursor holds only
     * the nexttry of the earliest matching card and is already moved to its first row; the due
     * filter is left out there, so the caller can see when the next card falls due. When it is
     * false, the cursor holds every column of all due cards, not yet positioned.
     */
    public Cursor findNextItem(boolean isFlashcard) {
        SQLiteDatabase db = getReadableDB();
        final int now = getNowInt();
        final int chapter = app.prefs.getInt("onlyChapter", 0);
        final int volume = app.prefs.getInt("onlyVolume", 0);
        final int knownTimes = app.prefs.getInt("onlyKnownTimes", -1);
        final Boolean favoritesOnly = app.prefs.getBoolean("onlyFavorites", false);
        final boolean learningSystem = app.prefs.getBoolean("learningSystem", true);

        Cursor c;
        // Each filter falls back to the literal "1" so it can be joined with AND without changing
        // the result. With learningSystem off, every card counts as due.
        final String notKnownToday = ((learningSystem) ? "(nexttry < " + now + " OR nexttry IS NULL)" : "1");
        final String onlyFavorites = ((favoritesOnly) ? "favourite = 1" : "1");
        // A chapter value of 0 means no chapter filter. Chapter ids repeat across volumes, so the
        // volume must be matched as well.
        final String onlyChapter = (chapter != 0) ? "chapter = " + chapter + " AND volume = " + volume : "1";
        // A value of -1 disables this filter. A value of 0 also matches NULL, because cards that
        // were never answered correctly have no success value yet; for example, 2 gives "success =
        // 2".
        final String onlyKnownTimes = (knownTimes != -1) ? ((knownTimes == 0) ? "(success = " + knownTimes + " OR success IS NULL)" : "success = " + knownTimes) : "1";

        if (isFlashcard) {
            // SQLite sorts NULL first in ascending order, so cards that have never been tried come
            // before every scheduled nexttry.
            String sql = "SELECT nexttry FROM " + TABLE_NAME_ITEM + " WHERE " + "1 AND " + onlyFavorites + " AND " + onlyChapter + " AND " + onlyKnownTimes + " ORDER BY "
                    + COLUMN_NAME_ITEM_NEXTTRY + " ASC LIMIT 1";
            Log.d(TAG, sql);
            c = db.rawQuery(sql, null);
            c.moveToFirst();
        } else {
            // Cards with more successes come first, then those with fewer failures; RANDOM()
            // settles ties, so equal cards are shown in a different order on each query.
            String sql = "SELECT * FROM " + TABLE_NAME_ITEM + " WHERE " + notKnownToday + " AND " + onlyFavorites + " AND " + onlyChapter + " AND " + onlyKnownTimes + " ORDER BY "
                    + COLUMN_NAME_ITEM_SUCCESS + " DESC, " + COLUMN_NAME_ITEM_FAILED + ", RANDOM()";
            Log.d(TAG, sql);
            c = db.rawQuery(sql, null);
        }
        return c;
    }

    /**
     * This handle is shared by all read methods and by some writes. It can be closed by methods
     * that call db.close().
     */
    private SQLiteDatabase readableDB;

    /**
     * SQLiteOpenHelper can return the same cached database object from getReadableDatabase and
     * getWritableDatabase. After a write method has closed it, the isOpen check opens a new handle
     * instead of handing out a closed one.
     */
    private SQLiteDatabase getReadableDB() {
        if(readableDB == null) {
            readableDB = getReadableDatabase();
        } else {
            if(!readableDB.isOpen()) {
                readableDB.close();
                readableDB = getReadableDatabase();
            }
        }
        return readableDB;
    }

    /**
     * The context must be a GlossarApp instance, because the constructor casts it; any other
     * context throws ClassCastException.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.app = ((GlossarApp) context);
    }

    /**
     * Returns one flat array built from three queries with the same chapter and favourite filter.
     * Entry 0 holds allCardsCount, the number of due cards. Entry 1 holds count, the number of all
     * matching cards. After that comes one entry per distinct success value in ascending order,
     * each holding success and count. For example, success values NULL, 1 and 3 give an array of
     * five entries.
     */
    public CardGroups[] getCardGroups(int chapter, int volume, Boolean favoritesOnly) {
        CardGroups[] allGroup, groupCount, groupSuccess, cardGroups;
        int allCount, countCount, successCount;
        SQLiteDatabase db = getReadableDB();
        String sqlChapter = "1";

        if (chapter != 0) {
            sqlChapter = (COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " AND " + COLUMN_NAME_ITEM_VOLUME + " = " + volume);
        }

        String sqlFavorite = ((favoritesOnly) ? "favourite = 1" : "1");


        // COUNT without GROUP BY returns exactly one row, so allCount here and countCount below
        // both end up as 1.
        Cursor c = db.rawQuery("SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE " + sqlChapter + " AND " + sqlFavorite + " AND (" + COLUMN_NAME_ITEM_NEXTTRY
                + " < " + getNowInt() + " OR " + COLUMN_NAME_ITEM_NEXTTRY + " IS NULL)", null);

        allCount = c.getCount();
        allGroup = new CardGroups[allCount];
        c.moveToFirst();
        while (!c.isAfterLast()) {
            allGroup[c.getPosition()] = new CardGroups();
            allGroup[c.getPosition()].allCardsCount = c.getInt(0);
            c.moveToNext();
        }
        c.close();

        c = db.rawQuery("SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE " + sqlChapter + " AND " + sqlFavorite, null);

        countCount = c.getCount();
        groupCount = new CardGroups[countCount];
        c.moveToFirst();
        while (!c.isAfterLast()) {
            groupCount[c.getPosition()] = new CardGroups();
            groupCount[c.getPosition()].count = c.getInt(0);
            c.moveToNext();
        }
        c.close();

        // GROUP BY success gives one row per distinct value, and cards that were never answered
        // correctly form a single NULL group, which sorts first.
        c = db.rawQuery("SELECT " + COLUMN_NAME_ITEM_SUCCESS + ", COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE " + sqlChapter + " AND " + sqlFavorite + " GROUP BY "
                + COLUMN_NAME_ITEM_SUCCESS + " ORDER BY " + COLUMN_NAME_ITEM_SUCCESS + " ASC", null);

        successCount = c.getCount();
        groupSuccess = new CardGroups[successCount];
        c.moveToFirst();
        while (!c.isAfterLast()) {
            groupSuccess[c.getPosition()] = new CardGroups();
            groupSuccess[c.getPosition()].success = c.getInt(0);
            groupSuccess[c.getPosition()].count = c.getInt(1);
            c.moveToNext();
        }
        c.close();
        // This closes the shared cached handle, so the next getReadableDB call opens a new one.
        db.close();

        // The copies keep the order described above: due count, total count, then the success
        // groups.
        cardGroups = new CardGroups[allCount + countCount + successCount];

        System.arraycopy(allGroup, 0, cardGroups, 0, allCount);
        System.arraycopy(groupCount, 0, cardGroups, allCount, countCount);
        System.arraycopy(groupSuccess, 0, cardGroups, allCount + countCount, successCount);

        return cardGroups;
    }

    /**
     * This is the unfiltered form, which returns every chapter row.
     */
    public Chapter[] getChapters() {
        return getChapters(false, false);
    }

    /**
     * When both flags are true, testOnly wins. The GROUP BY on chapter id and volume brings the
     * joined rows back to one row per chapter before HAVING counts the matches. Chapters come back
     * in volume order, then by chapter id. Each row is read into a Chapter from the chapter.*
     * columns.
     */
    public Chapter[] getChapters(Boolean cardsOnly, Boolean testOnly) {
        String sqlQuery = "SELECT " + TABLE_NAME_CHAPTER + ".* FROM " + TABLE_NAME_CHAPTER;
        if (testOnly) {
            sqlQuery += JOIN_QUESTIONS_TO_CHAPTERS
                    + " GROUP BY " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER + ", " + COLUMN_NAME_CHAPTER_VOLUME
                    + " HAVING COUNT(" + TABLE_NAME_QUESTIONS + "." + COLUMN_NAME_QUESTIONS_TESTID + ") > 0";
        } else if (cardsOnly) {
            sqlQuery += JOIN_ITEMS_TO_CHAPTERS
                    + " GROUP BY " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER + ", " + COLUMN_NAME_CHAPTER_VOLUME
                    + " HAVING COUNT(" + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + ") > 0";

        } else {
            sqlQuery += " ";
        }

        sqlQuery += " ORDER BY " + COLUMN_NAME_CHAPTER_VOLUME + ", " + COLUMN_NAME_CHAPTER_CHAPTER + " ASC";
        Log.d(TAG, sqlQuery);

        SQLiteDatabase db = getReadableDB();
        Cursor c = db.rawQuery(sqlQuery, null);
        Log.d(TAG, DatabaseUtils.dumpCursorToString(c));

        // The array is sized from the row count, and each row is stored at its cursor position, so
        // the array order matches the ORDER BY.
        Chapter[] chapter = new Chapter[c.getCount()];
        c.moveToFirst();
        while (!c.isAfterLast()) {
            chapter[c.getPosition()] = new Chapter(c);
            c.moveToNext();
        }
        c.close();
        return chapter;
    }

    /**
     * Returns the current Unix time in seconds, cast to int. The values stored in nexttry and
     * lastTry use this same scale.
     */
    public int getNowInt() {
        long utc = System.currentTimeMillis() / 1000;
        return (int) utc;
    }


    /**
     * Returns a cursor over the item whose _id matches, at most one row given the primary key. The
     * cursor is not positioned, and the caller must close it.
     */
    public Cursor getItem(int id) {
        SQLiteDatabase db = getReadableDB();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_ITEM + " WHERE " + COLUMN_NAME_ITEM_ID + " = " + id, null);
        return c;
    }

    /**
     * ContentValues stores the Boolean as 1 or 0, which the "favourite = 1" filters elsewhere rely
     * on.
     */
    public void setFavorite(int itemId, Boolean isFavorite) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ITEM_FAVORITE, isFavorite);
        db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
                new String[]{Integer.toString(itemId)});
        db.close();
        // The broadcast tells listeners to reload, since favourites change the lists built by
        // query and queryFavoriten.
        dbWasUpdated();
    }

    /**
     * The cursor must sit on an item row that has the success, failed and _id columns, such as a
     * row from findNextItem. The new interval uses the success and failed values from before this
     * call's increment. Setting star marks the card as answered correctly at least once, which
     * countAllCardsAnswered and getItemStarsForChapter count.
     */
    public void flashCardright(Cursor c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ITEM_SUCCESS, c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS)) + 1);
        values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt());
        values.put(COLUMN_NAME_ITEM_STAR, true);
        // hours until the next try: 2^(success - 1.2 * failed) - 3
        double nextTry = Math.pow(2, (c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS)) - c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_FAILED)) * 1.2D)) - 3;
// 0.2
        if (nextTry < 0.2)
            nextTry = 0.2;
// jahr
        if (nextTry > (24D * 365D))
            nextTry = (24D * 365D);
        // The interval in hours is turned into seconds and added to now. Worked example with
        // success 3 and failed 1: 2^(3 - 1.2) is about 3.48, minus 3 gives 0.48 h, which is about
        // 1728 s. With 0 and 0 the result is -2 h, which is clamped to 0.2 h (12 min). With 14
        // successes and no failures, 16381 h is capped at 8760 h.
        double nextTryUtc = ((System.currentTimeMillis() / 1000) + (nextTry * 60 * 60));

        values.put(COLUMN_NAME_ITEM_NEXTTRY, (int) nextTryUtc);


        int updated = db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
                new String[]{Integer.toString(c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_ID)))});
        db.close();
        Log.d(TAG, "Rows affected: " + updated + " - " + values);
    }

    /**
     * The cursor must sit on an item row, just as for flashCardright. Only failed, lastTry and
     * nexttry change, while success and star stay as they are. Each failure takes 1.2 off the
     * exponent that flashCardright uses later, which shortens the intervals that follow.
     */
    public void flashCardFalse(Cursor c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ITEM_FAILED, c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_FAILED)) + 1);
        values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt());

        // 5min Zwangspause
        values.put(COLUMN_NAME_ITEM_NEXTTRY, (int) ((System.currentTimeMillis() / 1000) + 5 * 60));

        int updated = db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
                new String[]{Integer.toString(c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_ID)))});
        db.close();
        Log.d(TAG, "Rows affected: " + updated);
    }

    /**
     * The context supplies the assets and the broadcasts. It is the same object as app, stored
     * without the cast.
     */
    private Context context;

    /**
     * Only setFavorite, saveItem and deleteItem(int) send this broadcast; the flashcard updates
     * and the resets do not.
     */
    private void dbWasUpdated() {
        context.sendBroadcast(new Intent("com.fenritec.GlossarApp.dbupdated"));
    }

    /**
     * Returns a search cursor that the caller must close. The kind value is placed in quotes
     * straight into the SQL, while the keyword goes in as two bound LIKE arguments wrapped in %,
     * so it matches anywhere in the definition or the title. A null or empty keyword means no text
     * filter.
     */
    public Cursor query(String keyWord, boolean byItem, boolean onlyFavorites, String kind) {
        SQLiteDatabase db = getReadableDB();
        String from;
        String join;
        String where = TABLE_NAME_ITEM
                + "." + COLUMN_NAME_ITEM_TYPE
                + " = \'" + kind + "'";
        String[] args = null;

        if (!(keyWord == null) && !(keyWord.length() == 0)) {
            where +=
                    " AND ("
                            + COLUMN_NAME_ITEM_DEFINITION
                            + " like ? OR "
                            + COLUMN_NAME_ITEM_TITLE
                            + " like ?)";
            args = new String[]{"%" + keyWord + "%", "%" + keyWord + "%"};
        }

        if (onlyFavorites)
            where += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";

        String orderBy;
        // With byItem, each item appears once, linked through its own chapter and volume columns,
        // and rows are sorted by the normalized sortTitle.
        if (byItem) {
            from = TABLE_NAME_ITEM;
            orderBy = COLUMN_NAME_ITEM_SORTTITLE;
            join = " JOIN " + TABLE_NAME_CHAPTER + " ON " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_CHAPTER + " = " +
                    TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
                    + " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_VOLUME + " = " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_VOLUME;
        } else {
            // Otherwise the rows start from itemChapter, so an item linked to several chapters
            // appears once per chapter, grouped by volume and chapter.
            from = TABLE_NAME_ITEMCHAPTER;
            join = " inner JOIN " + TABLE_NAME_ITEM + " ON " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + " = " +
                    TABLE_NAME_ITEMCHAPTER + "." + COLUMN_NAME_ITEMCHAPTER_ITEMID
                    + "   inner JOIN " + TABLE_NAME_CHAPTER + " ON " + TABLE_NAME_ITEMCHAPTER + "." + COLUMN_NAME_ITEMCHAPTER_CHAPTERID + " = " +
                    TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
                    + " AND " + TABLE_NAME_ITEMCHAPTER + "." + COLUMN_NAME_ITEMCHAPTER_VOLUMEID + " = " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_VOLUME;
            orderBy = TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_VOLUME + ", " +
                    TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
                    + ", " +
                    COLUMN_NAME_ITEM_SORTTITLE;
        }
        // Both item._id and chapter._id appear in the select list under the name _id, with the
        // item id first.
        String sql = "SELECT " +
                TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + "," +
                COLUMN_NAME_ITEM_TITLE + "," +
                COLUMN_NAME_ITEM_FAVORITE + "," +
                COLUMN_NAME_ITEM_DEFINITION + "," +
                TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER + "," +
                TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_VOLUME + "," +
                COLUMN_NAME_ITEM_TITLEINDEX + "," +
                COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
                COLUMN_NAME_CHAPTER_TITLE +
                " FROM " + from + " " + join
                + " WHERE " + where
                + " ORDER BY " + orderBy;
        Log.d(TAG, sql);
        Cursor c = db.rawQuery(sql, args);
        return c;
    }

    /**
     * Returns a cursor that the caller must close. With getFavoriten it lists favourite items,
     * otherwise the user-created items, in both cases joined to their chapter titles and sorted by
     * sortTitle. The text filter works as in query.
     */
    public Cursor queryFavoriten(String defFilter, boolean getFavoriten) {
        SQLiteDatabase db = getReadableDB();
        Log.d(TAG, "queryFavoriten(String constraint, boolean isFavorite):" + defFilter + ", " + getFavoriten);
        String where = "";
        String[] args = null;
        // Without a filter, where starts as "1" so the AND clause added below still forms valid
        // SQL.
        if (defFilter != null && defFilter.length() != 0) {
            where = "(" +
                    COLUMN_NAME_ITEM_DEFINITION + " like ? OR " +
                    COLUMN_NAME_ITEM_TITLE + " like ?" +
                    ")";
            args = new String[]{"%" + defFilter + "%", "%" + defFilter + "%"};
        } else
            where = "1";

        if (getFavoriten) {
            where += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";
        } else {
            // ids of user-created cards start at 1000000
            where += " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + " >= " + 1000000;
        }
        String sql = "SELECT " +
                TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + "," +
                COLUMN_NAME_ITEM_TITLE + "," +
                COLUMN_NAME_ITEM_FAVORITE + "," +
                COLUMN_NAME_ITEM_DEFINITION + "," +
                COLUMN_NAME_ITEM_CHAPTER + "," +
                COLUMN_NAME_ITEM_VOLUME + "," +
                COLUMN_NAME_ITEM_TITLEINDEX + "," +
                COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
                COLUMN_NAME_CHAPTER_TITLE +
                " FROM " + TABLE_NAME_ITEM + " JOIN " + TABLE_NAME_CHAPTER + " ON " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_CHAPTER + " = " +
                TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
                + " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_VOLUME + " = " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_VOLUME
                + " WHERE " + where
                + " ORDER BY " + COLUMN_NAME_ITEM_SORTTITLE;
        Log.d(TAG, sql);
        Cursor c = db.rawQuery(sql, args);
        return c;
    }

    /**
     * Builds the chapter table if needed and reloads its rows from the asset "vwl.chapter.mp3".
     * Each line holds pipe-separated fields: volume, chapter id, short title, full title.
     */
    private void createChapterTable(SQLiteDatabase db) {
        try {
            // On upgrade the table already exists, so CREATE throws SQLException. The catch lets
            // the delete and reload below run anyway.
            db.execSQL("create table " + TABLE_NAME_CHAPTER
                    + " (_id int, "
                    + COLUMN_NAME_CHAPTER_HEPSTARS_TESTS + " bool, "
                    + COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS + " bool, "
                    + COLUMN_NAME_CHAPTER_TITLE + " text,"
                    + COLUMN_NAME_CHAPTER_TITLE_SHORT + " text,"
                    + COLUMN_NAME_CHAPTER_VOLUME + " int, PRIMARY KEY (_id, " + COLUMN_NAME_CHAPTER_VOLUME + "));");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Clearing all rows also wipes the hepstars and hepstarsflashcard values, so chapter stars
        // start empty after every reload.
        db.delete(TABLE_NAME_CHAPTER, null, null);
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open("vwl.chapter.mp3");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = bReader.readLine()) != null) {
                // split takes a regex, so the pipe is escaped. A line with fewer than four fields
                // throws ArrayIndexOutOfBoundsException, which this catch block does not handle.
                String[] s = line.split("\\|");
                int volume = Integer.parseInt(s[0]);
                // A volume below 1 ends the process with status 1. A field that is not a number
                // throws NumberFormatException first.
                if (volume < 1)
                    System.exit(1);
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_CHAPTER_CHAPTER, s[1]);
                values.put(COLUMN_NAME_CHAPTER_TITLE, s[3]);

                // With several volumes the short title gets a "B<volume> " prefix. For volume 2
                // the short title becomes "B2 " followed by field 2. A subtitle keeps its marker.
                if (app.prefs.getBoolean("IsMutliVolume", false) && !s[2].equals("SUBTITEL"))
                    values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, "B" + volume + " " + s[2]);
                else
                    values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, s[2]);
                values.put(COLUMN_NAME_CHAPTER_VOLUME, volume);
                // The table was emptied above, so insert returns -1 only when the file repeats a
                // chapter id and volume pair; the update then lets the later line win.
                if (db.insertWithOnConflict(TABLE_NAME_CHAPTER, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    db.update(TABLE_NAME_CHAPTER, values, COLUMN_NAME_CHAPTER_VOLUME + " = ?"
                                    + " AND " + COLUMN_NAME_CHAPTER_CHAPTER + " = ?", new String[]{s[0], s[1]}
                    );
                }
            }
            bReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the itemChapter link table and the item table, fills items and persons, then creates
     * and fills chapters and tests. Items and persons are filled first, so the IsMutliVolume
     * preference is already set when createChapterTable reads it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate onCreate onCreate onCreate");
        db.execSQL("CREATE TABLE " + TABLE_NAME_ITEMCHAPTER + " ("
                + COLUMN_NAME_ITEMCHAPTER_CHAPTERID + " INT, "
                + COLUMN_NAME_ITEMCHAPTER_ITEMID + " INT, "
                + COLUMN_NAME_ITEMCHAPTER_VOLUMEID + " INT );");

        // SQLite treats table and column names case-insensitively, so "Item" is the table queried
        // as "item", and "nextTry" is the column queried as "nexttry".
        db.execSQL("create table " + "Item"
                + " (" + COLUMN_NAME_ITEM_ID + " int primary key, "
                + COLUMN_NAME_ITEM_DEFINITION + " text, "
                + COLUMN_NAME_ITEM_FAILED + " int, "
                + COLUMN_NAME_ITEM_FAVORITE + " bool, "
                + COLUMN_NAME_ITEM_HTMLDEFINITION + " text, "
                + COLUMN_NAME_ITEM_LASTTRY + " String, "
                + "nextTry" + " int, "
                + COLUMN_NAME_ITEM_SORTTITLE + " text, "
                + COLUMN_NAME_ITEM_SUCCESS + " int, "
                + COLUMN_NAME_ITEM_TITLE + " text, "
                + COLUMN_NAME_ITEM_TITLEINDEX + " text, "
                + COLUMN_NAME_ITEM_CHAPTER + " int, "
                + COLUMN_NAME_ITEM_VOLUME + " int, "
                + COLUMN_NAME_ITEM_STAR + " bool, "
                + COLUMN_NAME_ITEM_TYPE + " text);");

        fillGlossar(db);
        fillPerson(db);
        createChapterTable(db);
        createTestTable(db);
        fillTestTable(db);
    }

    /**
     * Loads persons from the asset "persons.mp3" as items of type "person". The pipe-separated
     * fields are id, then title in field 2, chapter list in field 3, definition in field 4, HTML
     * definition in field 5, and an optional volume in field 8 that defaults to 1. Rows are
     * upserted, so progress columns that are not set here are kept.
     */
    private void fillPerson(SQLiteDatabase db) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open("persons.mp3");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                int volume = 1;
                String[] s = line.split("\\|");
                if (s.length > 8)
                    volume = Integer.parseInt(s[8]);
                // Any row with a volume above 1 turns on the preference that createChapterTable
                // later uses for "B<volume>" short-title prefixes.
                if (volume > 1) {
                    app.prefs.edit().putBoolean("IsMutliVolume", true).commit();
                }
                // Rows marked for deletion are skipped here, unlike in fillGlossar, where they
                // remove the existing item.
                if (s[4].startsWith("__DELETE__DELETE__DELETE__")) {
                    // deleted persons are skipped
                } else {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME_ITEM_ID, s[0]);
                    values.put(COLUMN_NAME_ITEM_DEFINITION, s[4]);
                    values.put("htmlDefinition", s[5]);
                    values.put(COLUMN_NAME_ITEM_TITLE, s[2]);
                    values.put(COLUMN_NAME_ITEM_VOLUME, volume);
                    values.put(COLUMN_NAME_ITEM_TITLEINDEX, mkIndexString(s[2]).substring(0, 1));
                    values.put(COLUMN_NAME_ITEM_SORTTITLE, mkIndexString(s[2]));
                    values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_PERSON);

                    // The chapter list is split on commas, with any spaces around them removed;
                    // for example, "3, 5" gives ["3", "5"].
                    String[] chapters = s[3].split("\\s*,\\s*");
                    // Old links for this id are removed before new ones are added, so running the
                    // load again does not duplicate link rows.
                    db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = ?", new String[]{s[0]});
                    Log.d(TAG, "....=========...." + s[2] + " - " + s[3] + " - " + chapters.length);
                    // Each chapter gets its own itemChapter row, but values is overwritten on each
                    // pass, so item.chapter keeps only the last one; "3, 5" stores 5 on the item
                    // and adds links to both 3 and 5.
                    for (String chapter : chapters) {
                        Log.d(TAG, "........" + s[2] + " - " + chapter);
                        values.put(COLUMN_NAME_ITEM_CHAPTER, chapter);
                        ContentValues itemchapters = new ContentValues();
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, s[0]);
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, chapter);
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, volume);
                        db.insert(TABLE_NAME_ITEMCHAPTER, null, itemchapters);
                    }
                    // CONFLICT_IGNORE returns -1 for an id that already exists, and the update
                    // then changes only the columns in values.
                    if (db.insertWithOnConflict(TABLE_NAME_ITEM, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?", new String[]{s[0]});
                    }
                }
            }
            bReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads glossary items from the asset "vwl.data.mp3", using the same field layout as
     * fillPerson, with type "item".
     */
    private void fillGlossar(SQLiteDatabase db) {
        try {
            InputStream is;
            AssetManager assetManager = context.getAssets();
            is = assetManager.open("vwl.data.mp3");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                int volume = 1;
                String[] s = line.split("\\|");
                // A first field that starts with "ID" in any case is taken as a header line and
                // skipped.
                if (s[0].toUpperCase().startsWith("ID"))
                    continue;

                if (s.length > 8)
                    volume = Integer.parseInt(s[8]);

                if (volume > 1) {
                    app.prefs.edit().putBoolean("IsMutliVolume", true).commit();
                }

                if (s[4].startsWith("__DELETE__DELETE__DELETE__")) {
                    // This uses the database passed in, because the helper's own
                    // getWritableDatabase must not be called while onCreate or onUpgrade is
                    // running.
                    deleteItem(Integer.parseInt(s[0]), db);
                } else {
                    ContentValues values = new ContentValues();

                    values.put(COLUMN_NAME_ITEM_ID, s[0]);
                    values.put(COLUMN_NAME_ITEM_DEFINITION, s[4]);
                    values.put("htmlDefinition", s[5]);
                    values.put(COLUMN_NAME_ITEM_TITLE, s[2]);
                    values.put(COLUMN_NAME_ITEM_VOLUME, volume);
                    values.put(COLUMN_NAME_ITEM_TITLEINDEX, mkIndexString(s[2]).substring(0, 1));
                    values.put(COLUMN_NAME_ITEM_SORTTITLE, mkIndexString(s[2]));
                    values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_ITEM);
                    String[] chapters = s[3].split("\\s*,\\s*");
                    db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = ?", new String[]{s[0]});
                    Log.d("Juhu", values.toString());
                    for (String chapter : chapters) {
                        Log.d(TAG, "........" + s[2] + " - " + chapter);
                        values.put(COLUMN_NAME_ITEM_CHAPTER, chapter);
                        ContentValues itemchapters = new ContentValues();
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, s[0]);
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, chapter);
                        itemchapters.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, volume);
                        db.insert(TABLE_NAME_ITEMCHAPTER, null, itemchapters);
                    }
                    // CONFLICT_REPLACE deletes an existing row before inserting, so columns not in
                    // values (success, failed, nexttry, lastTry, favourite, star) become NULL for
                    // reloaded glossary items. The update branch runs only when the insert itself
                    // fails.
                    long last = db.insertWithOnConflict(TABLE_NAME_ITEM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    Log.d("Juhu ...",String.valueOf(last));
                    if (last == -1) {
                        db.update(TABLE_NAME_ITEM, values,
                                COLUMN_NAME_ITEM_ID
                                        + " = ?", new String[]{s[0]});
                    }
                }
            }
            bReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes a title into an upper-case A–Z key for sorting and for the index letter. Each
     * listed character is folded into the Latin letter shown, and every remaining character
     * outside A–Z becomes "#". Trace: "Ökonomie 2" becomes "ÖKONOMIE 2", then "OKONOMIE 2", then
     * "OKONOMIE##". Another: "2-Güter" becomes "#-GUTER", then "##GUTER". The first character of
     * the result is therefore a letter or "#".
     */
    private String mkIndexString(String string) {
        string = string.toUpperCase();

        string = string.replaceAll("\u00c4", "A");
        string = string.replaceAll("\u00d6", "O");
        string = string.replaceAll("\u00dc", "U");
        // The anchor ^ makes this replace only a leading digit; later digits are turned into "#"
        // by the final pattern.
        string = string.replaceAll("^[0-9]", "#");
        string = string.replaceAll("\u0391", "A");
        string = string.replaceAll("\u0392", "B");
        string = string.replaceAll("\u0393", "C");
        string = string.replaceAll("\u00c0", "A");
        string = string.replaceAll("\ud835\ude15", "N");
        string = string.replaceAll("\ud835\ude2f", "N");
        string = string.replaceAll("\ud835\ude14", "M");
        string = string.replaceAll("\u2206", "D");
        string = string.replaceAll("[^A-Z]", "#");
        return string;
    }

    /**
     * Creates the questions table, keyed by testid, and the answers table, keyed by answer id and
     * question together. Only onCreate calls this; on upgrade, fillTestTable refills the existing
     * tables.
     */
    private void createTestTable(SQLiteDatabase db) {
        Log.i(TAG, "createTestTable!!!!! ");
        db.execSQL("create table " + TABLE_NAME_QUESTIONS
                + " (" + COLUMN_NAME_QUESTIONS_TESTID + " int PRIMARY KEY"
                + " , " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " bool"
                + "," + COLUMN_NAME_QUESTIONS_CHAPTER + " int"
                + "," + COLUMN_NAME_QUESTIONS_EXPLANATION + " text"
                + "," + COLUMN_NAME_QUESTIONS_HEPSTAR + " bool"
                + "," + COLUMN_NAME_QUESTIONS_IMAGE1 + " string"
                + "," + COLUMN_NAME_QUESTIONS_IMAGE2 + " string"
                + "," + COLUMN_NAME_QUESTIONS_QUESTION + " string"
                + "," + COLUMN_NAME_QUESTIONS_RANDOM + " bool"
                + "," + COLUMN_NAME_QUESTIONS_TITLE + " string"
                + "," + COLUMN_NAME_QUESTIONS_TYPE + " string"
                + ", " + COLUMN_NAME_QUESTIONS_VOLUME + " int);"
        );


        db.execSQL("create table " + TABLE_NAME_ANSWERS
                + " (" + COLUMN_NAME_ANSWERS_ANSWERID + " int, "
                + COLUMN_NAME_ANSWERS_ANSWER + " text, "
                + COLUMN_NAME_ANSWERS_GIVENANSWER + " bool, "
                + COLUMN_NAME_ANSWERS_QUESTION + " int, "
                + COLUMN_NAME_ANSWERS_ISTRUE + " bool , "
                + "PRIMARY KEY (" + COLUMN_NAME_ANSWERS_ANSWERID + ", " + COLUMN_NAME_ANSWERS_QUESTION + ")"
                + ");"
        );

    }


    /**
     * Reloads every test question and answer from two CSV assets. CSVReader takes care of quoted
     * fields that contain commas.
     */
    private void fillTestTable(SQLiteDatabase db) {
        // Everything is cleared first, so any answeredcorrectly and hepStar progress is lost on
        // each reload.
        db.delete(TABLE_NAME_ANSWERS, null, null);
        db.delete(TABLE_NAME_QUESTIONS, null, null);
        AssetManager assetManager = context.getAssets();

        try {
            for (String filename : new String[]{"vwl_tests.csv", "vwl_test2.csv"}) {
                InputStream in = assetManager.open(filename);
                InputStreamReader isr = new InputStreamReader(in);
                CSVReader reader = new CSVReader(isr);
                String[] values;
                // This skips each file's first line, which is taken as a header.
                reader.readNext();
                while ((values = reader.readNext()) != null) {
                    ContentValues question = new ContentValues();
                    // Every imported question is set to volume 1.
                    question.put(COLUMN_NAME_QUESTIONS_VOLUME, 1);
                    question.put(COLUMN_NAME_QUESTIONS_TESTID, values[0]);
                    question.put(COLUMN_NAME_QUESTIONS_CHAPTER, Integer.parseInt(values[1]));
                    // The label in column 2 is mapped to an internal type. All types that contain
                    // "Cloze" (Cloze, ClozeReusable, Cloze2, Cloze2|alwaysRight) use a different
                    // column layout below.
                    if (values[2].trim().equalsIgnoreCase("Multiple Choice")) {
                        question.put(COLUMN_NAME_QUESTIONS_TYPE, "multiple");
                    } else if (values[2].trim().equalsIgnoreCase("Richtig/Falsch")) {
                        question.put(COLUMN_NAME_QUESTIONS_TYPE, "wrightWrong");
                    } else if (values[2].trim().equalsIgnoreCase("Single Choice")) {
                        question.put(COLUMN_NAME_QUESTIONS_TYPE, "single");
                    } else if (values[2].trim().equalsIgnoreCase("Zuordnung")) {
                        question.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze");
                    } else if (values[2].trim().equalsIgnoreCase("ZuordnungReusable")) {
                        question.put(COLUMN_NAME_QUESTIONS_TYPE, "ClozeReusable");
                    } else if (values[2].trim().startsWith("L\u00fcckentext")) {
                        if (values[2].trim().endsWith("alwaysRight")) {
                            question.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze2|alwaysRight");
                        } else {
                            question.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze2");
                        }
                    } else {
                        // An unknown type label ends the process with status 3.
                        Log.d(TAG, "falscher typ: " + values[0] + " - " + values[2].trim());
                        System.exit(3);
                    }
                    // For Cloze types, column 3 is the title and random is false. For the others,
                    // column 3 holds "Ja" to turn random on.
                    if (question.get(COLUMN_NAME_QUESTIONS_TYPE).toString().contains("Cloze")) {
                        question.put(COLUMN_NAME_QUESTIONS_TITLE, values[3]);
                        question.put(COLUMN_NAME_QUESTIONS_RANDOM, false);
                    } else {
                        if (values[3].trim().equalsIgnoreCase("Ja")) {
                            question.put(COLUMN_NAME_QUESTIONS_RANDOM, true);
                        } else {
                            question.put(COLUMN_NAME_QUESTIONS_RANDOM, false);
                        }
                    }

                    // For Cloze types, column 4 is the question text and column 5 the explanation.
                    // For the others, column 4 is the title, column 5 the question, and column 6
                    // the explanation, which is set in the loop below.
                    if (question.get(COLUMN_NAME_QUESTIONS_TYPE).toString().contains("Cloze")) {
                        question.put(COLUMN_NAME_QUESTIONS_QUESTION, values[4].trim());
                    } else {
                        question.put(COLUMN_NAME_QUESTIONS_TITLE, values[4]);
                    }

                    if (question.get(COLUMN_NAME_QUESTIONS_TYPE).toString().contains("Cloze")) {
                        question.put(COLUMN_NAME_QUESTIONS_EXPLANATION, values[5]);
                    } else {
                        question.put(COLUMN_NAME_QUESTIONS_QUESTION, values[5]);
                    }

                    // Columns 19 and 20 hold optional image names. When they are missing or empty,
                    // an explicit NULL is stored.
                    if (values.length > 19 && values[19].length() > 0) {
                        question.put(COLUMN_NAME_QUESTIONS_IMAGE1, values[19]);
                    } else {
                        question.putNull(COLUMN_NAME_QUESTIONS_IMAGE1);
                    }

                    if (values.length > 20 && values[20].length() > 0) {
                        question.put(COLUMN_NAME_QUESTIONS_IMAGE2, values[20]);
                    } else {
                        question.putNull(COLUMN_NAME_QUESTIONS_IMAGE2);
                    }

                    // Answer columns run up to index 25; the image columns and anything beyond 25
                    // are skipped. The column index becomes the answer id, which keeps answer ids
                    // unique within each question.
                    for (int j = 6; j < values.length; j++) {
                        if (j != 19 && j != 20) { //image;
                            if (question.get(COLUMN_NAME_QUESTIONS_TYPE).toString().contains("Cloze")) {
                                // In Cloze types, every non-empty column is stored as a correct
                                // answer.
                                if ((values[j].length() > 0) && j < 26) {
                                    ContentValues answer = new ContentValues();
                                    answer.put(COLUMN_NAME_ANSWERS_QUESTION, values[0]);
                                    answer.put(COLUMN_NAME_ANSWERS_ANSWERID, j);
                                    answer.put(COLUMN_NAME_ANSWERS_ANSWER, values[j].trim());
                                    answer.put(COLUMN_NAME_ANSWERS_ISTRUE, true);
                                    db.insert(TABLE_NAME_ANSWERS, null, answer);
                                }
                            } else {
                                if (j == 6) {
                                    question.put(COLUMN_NAME_QUESTIONS_EXPLANATION, values[j]);
                                } else {
                                    if (j < 26 && values[j].length() > 0) {
                                        ContentValues answer = new ContentValues();
                                        answer.put(COLUMN_NAME_ANSWERS_QUESTION, values[0]);
                                        answer.put(COLUMN_NAME_ANSWERS_ANSWERID, j);
                                        // Other types carry a marker in front of each answer: a
                                        // leading "1" means true, and substring(2) removes the
                                        // marker plus one separator character. For example,
                                        // "1;Inflation" becomes a true answer "Inflation", and "0
                                        // Deflation" becomes a false answer "Deflation".
                                        if (values[j].trim().startsWith("1")) {
                                            answer.put(COLUMN_NAME_ANSWERS_ISTRUE, true);
                                        } else {
                                            answer.put(COLUMN_NAME_ANSWERS_ISTRUE, false);
                                        }
                                        answer.put(COLUMN_NAME_ANSWERS_ANSWER, values[j].trim().substring(2));
                                        db.insert(TABLE_NAME_ANSWERS, null, answer);
                                    }
                                }
                            }
                        }
                    }
                    // The question row is inserted after its answers; the answers link to it only
                    // through the test id.
                    db.insert(TABLE_NAME_QUESTIONS, null, question);
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads chapters, glossary items, persons and tests into the existing tables; the item,
     * itemChapter and question tables are not recreated. Together with the replace in fillGlossar
     * and the deletes in the other loaders, this clears chapter stars, test progress and the
     * progress columns of glossary items.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "update from " + oldVersion + " to " + newVersion);
        // For versions up to 21, the database file is deleted through the Context before the
        // reload runs.
        if (oldVersion <= 21) {
            context.deleteDatabase("VWL.sqldb");
        }
        // Here chapters load before items, so the multi-volume flag they read is the value stored
        // by earlier loads.
        createChapterTable(db);
        fillGlossar(db);
        fillPerson(db);
        fillTestTable(db);
    }

    /**
     * Picks a random question of the chapter that has not been answered yet. When every question
     * has an answer, the whole chapter is reset to unanswered and picked from again, so the
     * questions go round in cycles. The chapter must have at least one question, because with
     * none, nextInt(0) throws IllegalArgumentException.
     */
    public Question getNextQuestion(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select " + COLUMN_NAME_QUESTIONS_TESTID +
                " from " + TABLE_NAME_QUESTIONS +
                " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume +
                " and " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " is null";
        Cursor c = db.rawQuery(sql, null);

        if (c.getCount() == 0) {
            c.close();
            ContentValues values = new ContentValues();
            values.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
            // Setting answeredcorrectly back to NULL starts a new round for this chapter only; the
            // query is then run again.
            db.update(TABLE_NAME_QUESTIONS, values, COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume, null);
            c = db.rawQuery(sql, null);
        }
        Random random = new Random();
        Log.d(TAG, sql);
        Log.d(TAG, "---> " + c.getCount());
        c.moveToPosition(random.nextInt(c.getCount()));
        Question q = new Question(c.getInt(c.getColumnIndex(COLUMN_NAME_QUESTIONS_TESTID)), this);
        q.solvedQuestionsInChapter = getSolvedQuestions(chapter, volume);
        // The total is rebuilt as solved plus the unanswered rows still in the cursor. For
        // example, with 4 of 10 answered, 6 rows remain, giving solved 4 and all 10; right after a
        // reset it gives 0 and 10.
        q.allQuestionsInChapter = q.solvedQuestionsInChapter + c.getCount();
        c.close();
        return q;
    }


    /**
     * Counts questions with any non-null answeredcorrectly, so both right and wrong answers count
     * as solved.
     */
    public int getSolvedQuestions(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS + " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume
                + " and " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " is not null";
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Returns one string row per chapter with columns: volume, chapter id, short title, title,
     * answered count, question count, and the sum of answeredcorrectly (the number answered
     * right). Chapters are kept when they have questions or when their short title is "SUBTITEL".
     * A chapter without answers has a NULL sum, which becomes a null string.
     */
    public String[][] getTestsOverview() {
        SQLiteDatabase db = getReadableDB();
        String sql = "SELECT "
                + COLUMN_NAME_CHAPTER_VOLUME
                + ", " + COLUMN_NAME_CHAPTER_CHAPTER
                + ", " + COLUMN_NAME_CHAPTER_TITLE_SHORT
                + ", " + COLUMN_NAME_CHAPTER_TITLE
                + ", count(" + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + ")"
                + ", count(" + COLUMN_NAME_QUESTIONS_TESTID + ")"
                + ", sum(" + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + ")"
                + " FROM " + TABLE_NAME_CHAPTER + JOIN_QUESTIONS_TO_CHAPTERS
                + " group by " + COLUMN_NAME_CHAPTER_VOLUME + ", " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
                + " HAVING count(" + COLUMN_NAME_QUESTIONS_TESTID + ") > 0"
                + " OR  " + COLUMN_NAME_CHAPTER_TITLE_SHORT + " = 'SUBTITEL' ORDER BY "
                + COLUMN_NAME_CHAPTER_VOLUME + ", " + COLUMN_NAME_CHAPTER_CHAPTER + " ASC";

        Log.d(TAG, "getTestsOverview: " + sql);

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // The matrix is sized from the cursor, and each cell is filled by position, so rows follow
        // the ORDER BY.
        String[][] r = new String[cursor.getCount()][cursor.getColumnCount()];
        while (cursor.isAfterLast() == false) {
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                Log.d(TAG, "data: " + cursor.getPosition() + " - " + i + " - " + cursor.getString(i));
                r[cursor.getPosition()][i] = cursor.getString(i);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return r;


    }

    /**
     * Counts the questions of one chapter whose hepStar equals 1.
     */
    public int countMarkedForStars(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_QUESTIONS_HEPSTAR + ") from " + TABLE_NAME_QUESTIONS + " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume
                + " and " + COLUMN_NAME_QUESTIONS_HEPSTAR + " = 1";
        Log.d(TAG, "countStars: " + sql);
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Counts all questions of one chapter and volume.
     */
    public int countQuestions(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS + " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume;
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Returns {right, answered, unanswered} for a chapter, built from one row per
     * answeredcorrectly group. For example, 3 right, 2 wrong and 5 open give {3, 5, 5}.
     */
    public int[] counts(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " , count() from " + TABLE_NAME_QUESTIONS + " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume + " group by " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY;
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int[] r = {0, 0, 0};
        Log.d(TAG, "JJJJJJJJJJJJJJJJJJJJJJJJ" + c.getString(0) + "-" + c.getString(1));
        while (!c.isAfterLast()) {

            // The NULL group is tested first, so the getString(0) calls in the branches below run
            // only on non-null values.
            if (c.isNull(0) && c.isNull(1) == false) {
                Log.d(TAG, "1 JJJJJJJJJJJJJJJJJJJJJJJJ" + c.getString(0) + "-" + c.getString(1));
                r[2] = c.getInt(1);
            } else if (c.getString(0).equalsIgnoreCase("1") && c.isNull(1) == false) {
                Log.d(TAG, "2 JJJJJJJJJJJJJJJJJJJJJJJJ" + c.getString(0) + "-" + c.getString(1));
                r[0] = c.getInt(1);
                r[1] += c.getInt(1);
            } else if (c.getString(0).equalsIgnoreCase("0") && !c.isNull(1)) {
                Log.d(TAG, "3 JJJJJJJJJJJJJJJJJJJJJJJJ" + c.getString(0) + "-" + c.getString(1));
                r[1] += c.getInt(1);
            }
            Log.d(TAG, "4 JJJJJJJJJJJJJJJJJJJJJJJJ" + c.getString(0) + "-" + c.getString(1));
            c.moveToNext();
        }
        c.close();
        return r;
    }

    /**
     * The chapter row must exist, because Chapter is built from the cursor straight after
     * moveToFirst.
     */
    public Chapter getChapter(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select * from " + TABLE_NAME_CHAPTER + " where " + COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_CHAPTER_VOLUME + " = " + volume;
        Log.d(TAG, "getChapter: " + sql);
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        Chapter r = new Chapter(c);
        c.close();
        return r;
    }

    /**
     * Writes the tests star value for one chapter inside a transaction. Any exception ends the
     * process with status 99, and endTransaction still runs in the finally block.
     */
    public void setHepStarsQuestions(int chapter, int volume, int value) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS, value);
            db.update(TABLE_NAME_CHAPTER, values, COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + "" +
                    " and " + COLUMN_NAME_CHAPTER_VOLUME + " = " + volume, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.exit(99);
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Adds up the flashcard and test star values of all chapters.
     */
    public int countStars() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select sum(" + COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS + "), sum(" + COLUMN_NAME_CHAPTER_HEPSTARS_TESTS + ") from " + TABLE_NAME_CHAPTER;
        Log.d(TAG, "countStars: " + sql);
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0) + c.getInt(1);
        c.close();
        return returnValue;
    }

    /**
     * Returns a cursor over every chapter row, already moved to the first row; the caller must
     * close it.
     */
    public Cursor getStatisticDetails() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select * from " + TABLE_NAME_CHAPTER;
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Returns {sum of star, item count} for the chapter. star is 1 only after flashCardright and
     * becomes NULL again on reset, so the first value counts cards answered right at least once
     * since the last reset.
     */
    public int[] getItemStarsForChapter(Chapter chapter) {
        SQLiteDatabase db = getReadableDB();
        String sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
                COLUMN_NAME_ITEM_STAR,
                COLUMN_NAME_ITEM_CHAPTER,
                TABLE_NAME_ITEM,
                COLUMN_NAME_ITEM_CHAPTER, chapter.chapter,
                COLUMN_NAME_ITEM_VOLUME, chapter.volume
        );
        Log.d(TAG, "getItemStarsForChapter: " + sql);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int[] stars = new int[]{c.getInt(0), c.getInt(1)};
        c.close();
        return stars;
    }

    /**
     * Returns {sum of hepStar, count of non-null question text} for the chapter's questions.
     */
    public int[] getQuestionStarsForChapter(Chapter chapter) {
        SQLiteDatabase db = getReadableDB();
        String sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
                COLUMN_NAME_QUESTIONS_HEPSTAR,
                COLUMN_NAME_QUESTIONS_QUESTION,
                TABLE_NAME_QUESTIONS,
                COLUMN_NAME_QUESTIONS_CHAPTER, chapter.chapter,
                COLUMN_NAME_QUESTIONS_VOLUME, chapter.volume
        );
        Log.d(TAG, "getItemStarsForChapter: " + sql);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int[] stars = new int[]{c.getInt(0), c.getInt(1)};
        c.close();
        return stars;
    }

    /**
     * Counts the items of one chapter whose star equals 1.
     */
    public int countMarkedItemForStars(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_ITEM_STAR + ") from " + TABLE_NAME_ITEM
                + " where " + COLUMN_NAME_ITEM_CHAPTER + " = " + chapter
                + " and " + COLUMN_NAME_ITEM_VOLUME + " = " + volume
                + " and " + COLUMN_NAME_ITEM_STAR + " = 1";
        Log.d(TAG, "countStars: " + sql);
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Counts all items in one chapter and volume.
     */
    public int countItems(int chapter, int volume) {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_ITEM_ID + ") from " + TABLE_NAME_ITEM + " where " + COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_ITEM_VOLUME + " = " + volume;
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Works like setHepStarsQuestions but writes the flashcard star column, and likewise exits
     * with status 99 on any exception.
     */
    public void setHepStarsItems(int chapter, int volume, int value) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS, value);
            db.update(TABLE_NAME_CHAPTER, values, COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + "" +
                    " and " + COLUMN_NAME_CHAPTER_VOLUME + " = " + volume, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.exit(99);
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Creates or updates a user item and returns its id. An id of 0 means a new item. An existing
     * item is updated and its links are replaced with a single link to chapter c, so after an edit
     * it belongs to exactly one chapter. The progress columns are not part of values, so an update
     * keeps them.
     */
    public int saveItem(int id, String title, String definition, Chapter c) {
        Boolean isNewItem = false;
        SQLiteDatabase db = getReadableDB();
        Cursor cursor;
        ContentValues values = new ContentValues();

        if (id == 0) { // neues item
            isNewItem = true;
            // The new id is the current maximum plus 1, but at least 1000000. For example, a
            // maximum of 1523 gives 1000000, and a maximum of 1000004 gives 1000005. This keeps
            // user items in the range that queryFavoriten lists.
            cursor = db.rawQuery("select max(_id) from item", null);
            cursor.moveToFirst();
            int max = cursor.getInt(0);
            cursor.close();
            max += 1;
            id = max;
            Log.d(TAG, "max = " + max);
            // ids of user-created cards start at 1000000
            if (id < 1000000)
                id = 1000000;
        }
        // An empty title becomes "-", so mkIndexString yields "#" and substring(0, 1) has a
        // character to take.
        if (title.length() == 0)
            title = "-";


        values.put(COLUMN_NAME_ITEM_ID, id);
        values.put(COLUMN_NAME_ITEM_DEFINITION, definition);
        // The HTML form replaces each line break with <br/> and makes no other change to the text.
        values.put(COLUMN_NAME_ITEM_HTMLDEFINITION, definition.replace("\n", "<br/>"));
        values.put(COLUMN_NAME_ITEM_TITLE, title);
        values.put(COLUMN_NAME_ITEM_CHAPTER, c.chapter);
        values.put(COLUMN_NAME_ITEM_VOLUME, c.volume);
        values.put(COLUMN_NAME_ITEM_TITLEINDEX, mkIndexString(title).substring(0, 1));
        values.put(COLUMN_NAME_ITEM_SORTTITLE, mkIndexString(title));
        values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_ITEM);

        if (isNewItem) {
            db.insert(TABLE_NAME_ITEM, null, values);
        } else {
            db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = " + id, null);
            db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = " + id, null);
        }

        ContentValues itemchapter = new ContentValues();

        itemchapter.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, id);
        itemchapter.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, c.chapter);
        itemchapter.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, c.volume);
        db.insert(TABLE_NAME_ITEMCHAPTER, null, itemchapter);

        Log.d(TAG, "id = " + id);
        dbWasUpdated();
        return id;
    }

    /**
     * Opens its own writable handle, deletes the item with its links, closes the handle and
     * broadcasts the change.
     */
    public void deleteItem(int id) {
        Log.d(TAG, "deleteItem " + id);
        SQLiteDatabase db = getWritableDatabase();
        deleteItem(id, db);
        db.close();
        dbWasUpdated();
    }

    /**
     * Removes the item row and every itemChapter link for the id. The caller owns db and keeps it
     * open; the loaders call this with their database while it is being created or upgraded.
     */
    public void deleteItem(int id, SQLiteDatabase db) {
        Log.d(TAG, "deleteItem2 " + id);
        db.delete(TABLE_NAME_ITEM, COLUMN_NAME_ITEM_ID + " = " + id, null);
        db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = " + id, null);
    }

    /**
     * Clears all flashcard progress of the chapter's items, together with that chapter's flashcard
     * star. A null chapter keeps both where clauses at "1", which resets every item and every
     * chapter.
     */
    public void resetFlashCards(Chapter chapter) {
        String itemWhereClause = "1";
        String chapterWhereClause = itemWhereClause;

        if (chapter != null) {
            itemWhereClause = COLUMN_NAME_ITEM_CHAPTER + " = " + chapter.chapter + " AND " + COLUMN_NAME_ITEM_VOLUME + " = " + chapter.volume;
            chapterWhereClause = COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter.chapter + " AND " + COLUMN_NAME_CHAPTER_VOLUME + " = " + chapter.volume;
        }

        SQLiteDatabase db = getReadableDB();
        ContentValues success = new ContentValues();
        success.putNull(COLUMN_NAME_ITEM_SUCCESS);
        success.putNull(COLUMN_NAME_ITEM_LASTTRY);
        success.putNull(COLUMN_NAME_ITEM_STAR);
        success.putNull(COLUMN_NAME_ITEM_FAILED);
        success.putNull(COLUMN_NAME_ITEM_NEXTTRY);

        db.update(TABLE_NAME_ITEM, success, itemWhereClause, null);

        ContentValues contentValues = new ContentValues();
        contentValues.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS);

        db.update(TABLE_NAME_CHAPTER, contentValues, chapterWhereClause, null);
    }

    /**
     * Clears answeredcorrectly and hepStar on every question and the test star on every chapter;
     * there is no per-chapter form.
     */
    public void resetTests() {
        SQLiteDatabase db = getReadableDB();
        ContentValues answers = new ContentValues();
        answers.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
        answers.putNull(COLUMN_NAME_QUESTIONS_HEPSTAR);
        db.update(TABLE_NAME_QUESTIONS, answers, null, null);

        ContentValues contentValues = new ContentValues();
        contentValues.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS);
        db.update(TABLE_NAME_CHAPTER, contentValues, null, null);
    }

    /**
     * Counts every item row, persons and user items included.
     */
    public int countAllCards() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_ITEM_ID + ") from " + TABLE_NAME_ITEM;
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * COUNT(star) skips NULLs, and star is set only by flashCardright, so this counts cards
     * answered right at least once since the last reset.
     */
    public int countAllCardsAnswered() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_ITEM_STAR + ") from " + TABLE_NAME_ITEM;
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Counts every question row across all chapters.
     */
    public int countAllQuestions() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS;
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }

    /**
     * Counts the questions whose hepStar equals 1, across all chapters.
     */
    public int countAllQuestionsAnswered() {
        SQLiteDatabase db = getReadableDB();
        String sql = "select count(" + COLUMN_NAME_QUESTIONS_HEPSTAR + ") from " + TABLE_NAME_QUESTIONS + " WHERE " + COLUMN_NAME_QUESTIONS_HEPSTAR + " = 1";
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        int returnValue = c.getInt(0);
        c.close();
        return returnValue;
    }
}
