/*
 * Keeps received push messages in a SQLite table of title, content and yyyy-MM-dd date rows. Every
 * insert stamps the current date. Reading either counts all rows or appends content and date to
 * two caller-supplied lists. Clearing removes every row. As with the history helper, most methods
 * take a helper argument and use its database.
 */
package obrovio.com.wyth.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PushDBHelper extends SQLiteOpenHelper {

    public PushDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    //최초 DB를 만들때 한번만 호출된다.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `push` (\n" +
                "\t`no`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`title`\tTEXT,\n" +
                "\t`content`\tTEXT,\n" +
                "\t`pushdate`\tTEXT\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version change drops the table and recreates it empty, discarding every stored
        // push.
        String sql ="drop table if exists push";
        db.execSQL(sql);
        onCreate(db);
    }

    public void insert(SQLiteDatabase db, String title, String content)
    {
            // This result is discarded; the insert goes through the db parameter.
            getWritableDatabase();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            String date_string = dateFormat.format(cal.getTime());
            String insert = "insert into push (title,content,pushdate) values (?,?,?)";
            db.execSQL(insert, new Object[]{title, content, date_string});

    }
    /**
     * Unlike the history helper, there is no date parameter here; the date is always today's,
     * formatted yyyy-MM-dd.
     */
    public void insert(PushDBHelper helper, String title, String content)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String date_string = dateFormat.format(cal.getTime());
        String insert = "insert into push (title,content,pushdate) values (?,?,?)";
        db.execSQL(insert, new Object[]{title, content, date_string});
    }

    /**
     * Counts rows by walking a full-table cursor, so the cost grows with table size.
     */
    public int select(PushDBHelper helper)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("push",null,null,null,null,null,null);

        int count=0;
        while(c.moveToNext())
        {
            count++;
        }
        c.close();
        return count;
    }

    /**
     * Reads columns 2 and 3 by position and skips the title column; each row is logged at error
     * level before both values are appended to the lists, which are not cleared first.
     */
    public void select(PushDBHelper helper, ArrayList<String> Acontent, ArrayList<String>Atime)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("push",null,null,null,null,null,null);

        while(c.moveToNext())
        {
            String content = c.getString(2);
            String time = c.getString(3);
            Log.e("tag", content);
            Log.e("tag", time);
            Acontent.add(content);
            Atime.add(time);
        }
        c.close();

    }

    /**
     * The row count is checked first, so the delete runs only when at least one push is stored.
     */
    public void deleteAll(PushDBHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if(select(helper)>=1)
        {
            String delete = "delete from push";
            db.execSQL(delete);
        }

    }
}
