/*
 * Stores browsing history in a SQLite table whose rows hold a URL, some content and a yyyy-MM-dd
 * date string. Inserts stamp the current date unless a date is supplied. Reads scan the whole
 * table with an unfiltered query and do one of three things: build entity objects in reversed
 * order, count the rows, or fill three parallel lists. Deletes remove either every row sharing one
 * date or every row. Most methods open the database from the helper passed as an argument, not
 * from this instance, so the caller decides which helper's database is used.
 */
package obrovio.com.wyth.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import obrovio.com.wyth.Activity.adapter.HistoryEntitiy;

public class HistoryDBHelper extends SQLiteOpenHelper {

    public HistoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    //최초 DB를 만들때 한번만 호출된다.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The select and delete methods read columns by position: 1 is url, 2 is content and 3 is
        // historydate, while column 0 is the autoincrement key.
        db.execSQL("CREATE TABLE `history` (\n" +
                "\t`no`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`url`\tTEXT,\n" +
                "\t`content`\tTEXT,\n" +
                "\t`historydate`\tTEXT\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored history is
        // lost.
        String sql ="drop table if exists history";
        db.execSQL(sql);
        onCreate(db);
    }

    public void insert(SQLiteDatabase db, String url, String content)
    {
            // The database returned here is discarded; the row is written through the db argument
            // instead.
            getWritableDatabase();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            String date_string = dateFormat.format(cal.getTime());
            String insert = "insert into history (url,content,historydate) values (?,?,?)";
            db.execSQL(insert, new Object[]{url, content, date_string});

    }
    public void insert(HistoryDBHelper helper, String url, String content, String date)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String date_string;
        // A non-null date is stored exactly as given, with no format check, so the delete method
        // only matches it by exact string equality.
        if(date!=null)
        {
            date_string = date;
        }
        else
        {
            date_string = dateFormat.format(cal.getTime());
        }
        String insert = "insert into history (url,content,historydate) values (?,?,?)";
        db.execSQL(insert, new Object[]{url, content, date_string});
    }

    public ArrayList<HistoryEntitiy> select(HistoryDBHelper helper)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("history",null,null,null,null,null,null);

        ArrayList<HistoryEntitiy> mData = new ArrayList<>(0);

        while(c.moveToNext())
        {
            String url = c.getString(1);
            String content = c.getString(2);
            String time = c.getString(3);
            mData.add(new HistoryEntitiy(url,content,time));
        }
        c.close();
        // The query has no ORDER BY, so this reverses whatever order the cursor produced; rows
        // read as A, B, C are returned as C, B, A.
        Collections.reverse(mData);
        return mData;
    }
    /**
     * The int argument is not used; the count comes from stepping the cursor through every row of
     * the table.
     */
    public int select(HistoryDBHelper helper,int i)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("history",null,null,null,null,null,null);

        int count=0;
        while(c.moveToNext())
        {
            count++;
        }
        c.close();
        return count;
    }

    /**
     * Appends to the lists without clearing them first, so index k in each list belongs to the
     * same row only if all three lists start at equal lengths.
     */
    public void select(HistoryDBHelper helper, ArrayList<String> AURL, ArrayList<String>Acontent, ArrayList<String>Atime)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("history",null,null,null,null,null,null);

        while(c.moveToNext())
        {
            String url = c.getString(1);
            String content = c.getString(2);
            String time = c.getString(3);
            AURL.add(url);
            Acontent.add(content);
            Atime.add(time);
        }
        c.close();

    }

    /**
     * The scan only checks that at least one row has this exact date string; the delete then
     * removes every matching row, so two entries sharing a date both go. A null date throws at the
     * equals call.
     */
    public void delete(HistoryDBHelper historyDBHelper, String date) {
        SQLiteDatabase db = historyDBHelper.getReadableDatabase();
        boolean check=false;
        Cursor c = db.query("history",null,null,null,null,null,null);
        while(c.moveToNext())
        {
            String time = c.getString(3);
            if(date.equals(time))
            {
                check=true;
                break;
            }
        }
        c.close();
        if(check)
        {
            String delete = "delete from history where historydate=?";
            db.execSQL(delete, new Object[]{date});
        }

    }

    /**
     * Runs the delete only when the count is at least 1, so an empty table is left untouched.
     */
    public void deleteAll(HistoryDBHelper historyDBHelper) {
        SQLiteDatabase db = historyDBHelper.getWritableDatabase();
        if(select(historyDBHelper, 0)>=1)
        {
            String delete = "delete from history";
            db.execSQL(delete);
        }

    }
}
