/*
 * Stores concert diary rows in one SQLite table and reads them back as ConcertDataClass lists.
 * open() must run before any other call, because it sets mDB, which every query, insert, update
 * and delete uses. Each read method runs a query into mCursor, has concert_data_setting turn the
 * rows into a new list, closes the cursor and returns that list. mDB is static, so all instances
 * share the last opened connection, and close() on one closes it for all.
 */
package obrovio.com.wyth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.database.Databases.CreateDB;

public class DbOpenHelper {
    private static final String DATABASE_NAME = "wyth.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static and shared by every instance. It is reassigned by each open() and is null until the
     * first one.
     */
    public static SQLiteDatabase mDB;
    private Context mCtx = null;

    /**
     * Replaced by each fetch, so a list returned earlier is not changed by later reads.
     */
    private ArrayList<ConcertDataClass> mConcertArray = new ArrayList<ConcertDataClass>();

    private DatabaseHelper mDBHelper;

    /**
     * Holds the current query result between a read method and concert_data_setting. It is not
     * safe for two fetches at once on one instance.
     */
    private Cursor mCursor;
    private ConcertDataClass mConcertDataClass;


    public DbOpenHelper(Context context) {
        this.mCtx = context;
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
     * DATABASE_VERSION is higher than the stored version. Returning this allows new
     * DbOpenHelper(ctx).open().
     */
    public DbOpenHelper open() throws SQLException {
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Throws NullPointerException if open() was never called on any instance.
        mDB.close();
    }


    public void concert_data_setting() {

        // Reads from the cursor's current position to the end, so the cursor must still be before
        // its first row. Columns are looked up by name, so their order in the table does not
        // matter. Each fetch starts a new list, so it holds only that fetch's rows.
        mConcertArray = new ArrayList<ConcertDataClass>();
        while (mCursor.moveToNext()) {
            // getColumnIndex gives -1 for a missing column, and reading index -1 throws, so the
            // table must have every named column.
            mConcertDataClass = new ConcertDataClass(mCursor.getInt(mCursor.getColumnIndex(CreateDB._ID)), mCursor.getString(mCursor.getColumnIndex(CreateDB._USEREMAIL)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._ARTISTSEQ)), mCursor.getString(mCursor.getColumnIndex(CreateDB._SEQ)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._SUBSEQ)), mCursor.getString(mCursor.getColumnIndex(CreateDB._CONCERTTITLE)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._CONCERTSUBTITLE)), mCursor.getString(mCursor.getColumnIndex(CreateDB._CONCERTDATE)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._CONCERTNAME)), mCursor.getString(mCursor.getColumnIndex(CreateDB._CONCERTSTAGE)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._STICKCOUNT)), mCursor.getString(mCursor.getColumnIndex(CreateDB._STICKNAME)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._SEATFLOOR)), mCursor.getString(mCursor.getColumnIndex(CreateDB._SEATZONE)),
                    mCursor.getString(mCursor.getColumnIndex(CreateDB._SEATROW)), mCursor.getString(mCursor.getColumnIndex(CreateDB._SEATNUM)));

            mConcertArray.add(mConcertDataClass);
        }
    }


    /**
     * 콘서트 정보 DB에서 가져오기
     */
    public ArrayList<ConcertDataClass> db_concert_concert_record(String seq) {
        // Selects rows of Constants.ARTIST_SEQ whose seq equals seq, sorted by subSeq as text, so
        // "10" sorts before "2".
        mCursor = getConcertRowColumn(CreateDB._TABLENAME_CONCERT, Constants.ARTIST_SEQ, seq);
        // Logs the row count to standard output before the rows are read.
        System.out.println("COUNT ==== " + mCursor.getCount());

        concert_data_setting();
        // Closed right after the copy, since the returned list holds no reference to the cursor.
        mCursor.close();


        return mConcertArray;
    }

    /**
     * 콘서트 SUB 정보 DB에서 가져오기
     */
    public ArrayList<ConcertDataClass> db_concert_concert_subList_record(String seq, String subSeq) {
        // Matches artist, seq and subSeq exactly. The query has no ORDER BY, so row order is
        // whatever SQLite returns.
        mCursor = getConcertSubListRowColumn(CreateDB._TABLENAME_CONCERT, Constants.ARTIST_SEQ, seq, subSeq);
        System.out.println("COUNT ==== " + mCursor.getCount());

        concert_data_setting();
        mCursor.close();


        return mConcertArray;
    }


    /**
     * 콘서트 가져오기 - MY STORY 관
     */
    public ArrayList<ConcertDataClass> db_mystory_concert_record() {
        // Returns every row for the artist in Constants.ARTIST_SEQ, with no seq filter and no
        // ordering.
        mCursor = getMyStroyConcertListRowColumn(CreateDB._TABLENAME_CONCERT, Constants.ARTIST_SEQ);
        System.out.println("COUNT ==== " + mCursor.getCount());

        concert_data_setting();
        mCursor.close();


        return mConcertArray;
    }


    /**
     * CreateConcert
     */
    public long db_concert_insert(String userEmail, int artistSeq, String concertSeq, String concertListSeq, String concertTitle, String concertSubTitle, String concertDate,
                                  String concertName, String concertStage, String stickCount, String stickName, String seatFloor, String seatZone,
                                  String seatRow, String seatNum) {

        ContentValues values = new ContentValues();

        values.put(CreateDB._USEREMAIL, userEmail);
        // artistSeq is stored as text. The queries compare it with an integer literal, and SQLite
        // converts that literal to text for a text column, so 5 is written as "5" and still
        // matches.
        values.put(CreateDB._ARTISTSEQ, String.valueOf(artistSeq));
        values.put(CreateDB._SEQ, concertSeq);
        values.put(CreateDB._SUBSEQ, concertListSeq);

        values.put(CreateDB._CONCERTTITLE, concertTitle);
        values.put(CreateDB._CONCERTSUBTITLE, concertSubTitle);

        values.put(CreateDB._CONCERTDATE, concertDate);
        values.put(CreateDB._CONCERTNAME, concertName);
        values.put(CreateDB._CONCERTSTAGE, concertStage);

        values.put(CreateDB._STICKCOUNT, stickCount);
        values.put(CreateDB._STICKNAME, stickName);

        values.put(CreateDB._SEATFLOOR, seatFloor);
        values.put(CreateDB._SEATZONE, seatZone);

        values.put(CreateDB._SEATROW, seatRow);
        values.put(CreateDB._SEATNUM, seatNum);


        // insert returns the new row's _id, or -1 if the insert fails.
        return mDB.insert(CreateDB._TABLENAME_CONCERT, null, values);
    }

    /**
     * UpdateConcert
     */

    public boolean db_concert_update(long map_id, String userEmail, int artistSeq, String concertSeq, String concertListSeq, String concertTitle, String concertSubTitle,
                                     String concertDate, String concertName, String concertStage, String stickCount, String stickName, String seatFloor,
                                     String seatZone, String seatRow, String seatNum) {

        ContentValues values = new ContentValues();

        values.put(CreateDB._USEREMAIL, userEmail);
        values.put(CreateDB._ARTISTSEQ, String.valueOf(artistSeq));
        values.put(CreateDB._SEQ, concertSeq);
        values.put(CreateDB._SUBSEQ, concertListSeq);

        values.put(CreateDB._CONCERTTITLE, concertTitle);
        values.put(CreateDB._CONCERTSUBTITLE, concertSubTitle);

        values.put(CreateDB._CONCERTDATE, concertDate);
        values.put(CreateDB._CONCERTNAME, concertName);
        values.put(CreateDB._CONCERTSTAGE, concertStage);

        values.put(CreateDB._STICKCOUNT, stickCount);
        values.put(CreateDB._STICKNAME, stickName);

        values.put(CreateDB._SEATFLOOR, seatFloor);
        values.put(CreateDB._SEATZONE, seatZone);


        values.put(CreateDB._SEATROW, seatRow);
        values.put(CreateDB._SEATNUM, seatNum);

        // Every column is overwritten, null arguments included. Returns true only if a row with
        // that _id existed and changed.
        return mDB.update(CreateDB._TABLENAME_CONCERT, values, "_id=" + map_id, null) > 0;
    }


    // Delete by _id
    public boolean deleteRow(String name, long id) {
        // name is the table name and is placed straight into the statement.
        return mDB.delete(name, "_id=" + id, null) > 0;
    }


    // Delete by seq and subSeq
    public boolean deleteRow_seq(String name, String seq, String subSeq) {
        // String.valueOf on a null String gives the text "null", which is then matched literally.
        return mDB.delete(name, "seq=? and subSeq=?", new String[]{String.valueOf(seq), String.valueOf(subSeq)}) > 0;
    }


    // Delete ALL
    public boolean deleteAllRow(String tableName) {
        // A null where clause deletes every row. The result is false when the table was already
        // empty.
        return mDB.delete(tableName, null, null) > 0;
    }

    // 1~10까지 DB 정보를 뿌려준다.
    public Cursor getTop10RowColumn(String tableName) {
        // The ten most recently inserted rows, newest first, by autoincrement _id.
        return mDB.rawQuery("select * from " + tableName + " order by _id desc limit 10", null);
    }

    // 모든 Column 뿌리오기
    public Cursor getallRowColumn(String tableName) {
        return mDB.rawQuery("select * from " + tableName, null);
    }


    // 내 콘서트 리스트 전부 가져오기
    public Cursor getConcertRowColumn(String tableName, int artistSeq, String seq) {
        // artistSeq is an int, so it is joined into the SQL as a number; seq is bound as a
        // parameter.
        return mDB.rawQuery("select * from " + tableName + " where " + CreateDB._ARTISTSEQ + "=" + artistSeq + " and seq=? order by " + CreateDB._SUBSEQ,
                new String[]{String.valueOf(seq)});
    }

    public Cursor getConcertSubListRowColumn(String tableName, int artistSeq, String seq, String subSeq) {
        return mDB.rawQuery("select * from " + tableName + " where " + CreateDB._ARTISTSEQ + "=" + artistSeq + " and seq=? and subSeq=?",
                new String[]{String.valueOf(seq), String.valueOf(subSeq)});
    }

    public Cursor getMyStroyConcertListRowColumn(String tableName, int artistSeq) {
        return mDB.rawQuery("select * from " + tableName + " where " + CreateDB._ARTISTSEQ + "=" + artistSeq, null);
    }


    /**
     * A non-static inner class. It only creates the table and, on a version change, recreates it.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CreateDB._CREATE_CONCERTTABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION drops the table, so all saved diary rows are lost before it
            // is recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + CreateDB._TABLENAME_CONCERT);
            onCreate(db);
        }
    }
}
