/*
 * Handles the result of a main-screen fetch. A successful result replaces every DataSheet row in
 * one transaction, with each figure passed through cleanNumber, and starts a sound when the alarm
 * country's totals rose. Afterwards it reloads the list, notes the current minute for the status
 * timer, and shows a black status line. Failures show in red.
 */
package corona.monitor.app.data;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.blogspot.alrerio.coronamonitor.MainActivity;

import corona.monitor.app.network.callback.FetchCallback;
import corona.monitor.app.network.model.CountryData;
import corona.monitor.app.network.model.FetchResult;

import java.util.Calendar;

/**
 * Takes the main screen's fetch: sounds the alarm when the alarm country's totals rose, stores
 * the rows in "DataSheet" as plain digits, and refreshes the list and the status line.
 */
public class RefreshCallback implements FetchCallback {
    private final MainActivity activity;

    public RefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(FetchResult data) {
        // A fetch that read no rows arrives here with success false and is shown as a failure, so
        // the table keeps its old rows.
        if (!data.success) {
            onFailed(data.message);
            return;
        }
        SharedPreferences prefs = activity.prefs;
        String alarmCountry = prefs.getString("country", "Bangladesh");
        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The rows are cleared inside the same transaction, so if an insert throws,
            // endTransaction rolls the delete back and the previous data stays.
            db.delete("DataSheet", null, null);
            for (CountryData c : data.countries) {
                String[] figures = {c.totalCases, c.newCases, c.totalDeaths, c.newDeaths,
                        c.totalRecovered, c.activeCases, c.seriousCritical, c.casesPerMillion};
                ContentValues row = new ContentValues();
                row.put(DatabaseHelper.COLUMNS[0], c.country);
                for (int i = 0; i < figures.length; i++)
                    row.put(DatabaseHelper.COLUMNS[i + 1], activity.cleanNumber(figures[i]));
                db.insert("DataSheet", null, row);
                // Compared before refreshList overwrites the saved totals.
                if (c.country.equals(alarmCountry)) {
                    // Compares the cleaned value just stored. With a saved total of 1234, a page
                    // showing "1,300" starts the sound, while an equal value does not.
                    if (Long.parseLong(row.getAsString("TotalCases")) > prefs.getLong("totalCase", 0))
                        activity.effectSound.start();
                    if (Long.parseLong(row.getAsString("TotalDeaths")) > prefs.getLong("totalDeath", 0))
                        activity.deathSound.start();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        activity.refreshList();
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, so 14:05 gives 845. The activity's status timer measures elapsed
        // time from this value.
        activity.lastMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        activity.statusView.setText("Updated a few moments ago");
        activity.statusView.setTextColor(Color.BLACK);
    }

    @Override
    public void onFailed(String error) {
        activity.statusView.setText(error);
        activity.statusView.setTextColor(Color.RED);
    }
}
