/*
 * Fetches the statistics page, whose address comes from the "dataUrl" preference, on a new thread.
 * Each body row of the country table becomes a CountryData, and the outcome is posted to the main
 * looper. Each fetch runs exactly one callback method: onFailed for any exception, otherwise
 * onSuccess, with success set only when at least one row was read.
 */
package corona.monitor.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import corona.monitor.app.network.callback.FetchCallback;
import corona.monitor.app.network.model.CountryData;
import corona.monitor.app.network.model.FetchResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;

/**
 * Downloads the statistics page on a background thread and hands its country table to the
 * callback on the main thread.
 */
public class DataFetcher {

    public static void fetch(Context context, final FetchCallback callback) {
        // The address is read once per call, so a changed address takes effect at the next fetch.
        final String url = context.getSharedPreferences("TempData", Context.MODE_PRIVATE)
                .getString("dataUrl", "https://www.worldometers.info/coronavirus/");
        // Bound to the main looper so that callbacks can update views even though parsing runs on
        // the worker thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FetchResult result = new FetchResult();
                result.countries = new ArrayList<>();
                try {
                    for (Element row : Jsoup.connect(url).get()
                            .select("#main_table_countries_today > tbody > tr")) {
                        // Cells are read by position, 0 to 8. A row with fewer than nine cells
                        // throws, and the catch below then turns the whole fetch into a failure.
                        Elements td = row.select("td");
                        CountryData c = new CountryData();
                        c.country = td.get(0).text();
                        c.totalCases = td.get(1).text();
                        c.newCases = td.get(2).text();
                        c.totalDeaths = td.get(3).text();
                        c.newDeaths = td.get(4).text();
                        c.totalRecovered = td.get(5).text();
                        c.activeCases = td.get(6).text();
                        c.seriousCritical = td.get(7).text();
                        c.casesPerMillion = td.get(8).text();
                        result.countries.add(c);
                    }
                } catch (final Exception e) {
                    // Rows read before the exception are dropped. The callback gets "Fetch failed:
                    // " followed by the exception's text.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed("Fetch failed: " + e);
                        }
                    });
                    return;
                }
                // An empty table still reaches onSuccess, but with success false and a message
                // that RefreshCallback shows as an error.
                result.success = !result.countries.isEmpty();
                result.message = result.success ? result.countries.size() + " rows"
                        : "No country data on the page";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        }).start();
    }
}
