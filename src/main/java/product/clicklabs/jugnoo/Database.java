/*
 * Holds a single shared SQLite database, named by a string resource, that keeps a table of
 * previous paths (start and destination latitude and longitude) and can empty it. The constructor
 * opens the database writable through DbHelper and then runs createTables again, so the table
 * exists even when onCreate did not run. createTables also drops a table of email suggestions.
 * Because of CREATE TABLE IF NOT EXISTS, the repeated calls keep existing rows.
 */
package product.clicklabs.jugnoo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import product.customer.alfa.R;

public class Database {

    private static String dbName;

    private SQLiteDatabase db;
    private DbHelper helper;
    private static Database instance;

    private Database(Context activity) {
        // This must run before DbHelper is created, because DbHelper's constructor reads the name
        // through getDbName.
        dbName = activity.getString(R.string.db_name);
        helper = new DbHelper(activity);
        db = helper.getWritableDatabase();
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        String createPreviousPathsTable = " CREATE TABLE IF NOT EXISTS " + "table_previous_path"
                + " (" + "slat" + " REAL NOT NULL," + "slng" + " REAL NOT NULL,"
                + "dlat" + " REAL NOT NULL," + "dlng" + " REAL NOT NULL);";

        db.execSQL(" DROP TABLE IF EXISTS " + "table_email_suggestions" + ";");
        db.execSQL(createPreviousPathsTable);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context activity) {
            // Version 2. Opening a database file with a lower version makes SQLiteOpenHelper call
            // onUpgrade.
            super(activity, Database.getDbName(), null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Database.createSchema(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade only reruns table creation, so rows in table_previous_path survive it.
            onCreate(db);
        }

    }

    public static Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        } else if (!instance.db.isOpen()) {
            instance = null;
            instance = new Database(context);
        }
        return instance;
    }

    static String getDbName() {
        return dbName;
    }

    static void createSchema(SQLiteDatabase db) {
        createTables(db);
    }

    public void clearPreviousPaths() {
        db.delete("table_previous_path", null, null);
    }

}
