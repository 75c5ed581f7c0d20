/*
 * Opens the app's local SQLite file and, on first use, creates its single table with one TEXT
 * column for each name in COLUMNS.
 */
package corona.monitor.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Local database holding the "DataSheet" table: one row per country, nine text columns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The order matters: RefreshCallback writes index 0 as the country name and indexes 1 to 8 as
     * the figures, in this sequence.
     */
    public static final String[] COLUMNS = {"Country", "TotalCases", "NewCases", "TotalDeaths",
            "NewDeaths", "TotalRecovered", "ActiveCases", "SeriousCritical", "CasesPerMillion"};

    public DatabaseHelper(Context context) {
        super(context, "CoronaData.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DataSheet (" + TextUtils.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
