/*
 * Keeps one SQLite file per user, named from a base name and the user id, and openSession swaps
 * the open helper when the user changes. The DbSchema supplies the SQL for creating and upgrading
 * tables, run by SQLiteOpenHelper when the database is first opened. Static helpers build WHERE
 * and LIMIT fragments, and readAllRows copies a whole table into ContentValues.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * A local database kept apart for each user: openSession switches to the database of the given
 * user id.
 */
public abstract class BaseSessionDatabase
{
    private final DbSchema schema;
    /**
     * Null until the first openSession, replaced each time a different user's file is opened.
     */
    SQLiteOpenHelper dbHelper;
    /**
     * The subclass's simple name, used as the log tag.
     */
    String tag = getClass().getSimpleName();

    protected BaseSessionDatabase(DbSchema schema)
    {
        this.schema = schema;
    }

    /**
     * Example: user 42 and name "games" give "games_42.db".
     */
    public static String sessionDbName(int userId, String name)
    {
        return name + "_" + userId + ".db";
    }

    /**
     * Synchronized so two concurrent switches cannot both close and replace the helper; the same
     * name returns early and keeps the helper already open.
     */
    public synchronized void openSession(Context context, int userId, String name)
    {
        String dbName = sessionDbName(userId, name);
        if (dbHelper != null)
        {
            if (dbName.equals(dbHelper.getDatabaseName()))
            {
                return;
            }
            dbHelper.close();
        }
        // SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade only run on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new SQLiteOpenHelper(context, dbName, null, schema.getVersion())
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                for (String sql : schema.getCreateStatements())
                {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
                String[] statements = schema.getUpgradeStatements(oldVersion, newVersion);
                if (statements == null)
                {
                    // On null the create statements run over the old tables, so whether old data
                    // survives depends on what those statements do.
                    statements = schema.getCreateStatements();
                }
                for (String sql : statements)
                {
                    db.execSQL(sql);
                }
            }
        };
    }

    public void closeCursor(Cursor cursor)
    {
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    /**
     * Ints are written into the SQL text directly, and column names are never escaped.
     */
    public static String intEquals(String column, int value)
    {
        return column + " = " + value;
    }

    public static String intNotEquals(String column, int value)
    {
        return column + " != " + value;
    }

    public static String stringEquals(String column, String value)
    {
        // sqlEscapeString quotes the value and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        return column + " = " + DatabaseUtils.sqlEscapeString(value);
    }

    /** Every row of the table; an empty array when the table is missing. */
    public ContentValues[] readAllRows(SQLiteDatabase db, String table)
    {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor cursor = null;
        try
        {
            cursor = db.query(table, null, null, null, null, null, null);
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        }
        catch (Exception e)
        {
            // A failure part way through still returns the rows read before it.
            Logger2.logError(tag, "readAllRows " + table, e);
        }
        finally
        {
            closeCursor(cursor);
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    /** The LIMIT of page number page, of size rows each. */
    public String limitClause(int page, int size)
    {
        // Pages count from 0: page 2 of size 20 gives "40,20", SQLite's offset-then-count form of
        // LIMIT.
        return (page * size) + "," + size;
    }
}
