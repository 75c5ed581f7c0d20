/*
 * Runs the app's screens and its service under Robolectric against a local HTTP page built from a
 * temporary CSV. It checks list contents, stored data, alarm sounds, the status timer, settings,
 * menu actions and background polling. Each test gets a fresh page server on a free port, with
 * dataUrl pointing at it. serve rewrites the CSV, and the page rereads the file on every request,
 * so the next fetch sees the new figures. Fetches run on real threads, so waitFor alternates
 * idling the main looper with sleeping.
 */
package com.blogspot.alrerio.coronamonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import statspage.StatsPage;

/** The app's jobs, run as the app joins them, with the statistics page stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Application app;
    Path csv;
    HttpServer page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must come before any activity or service is built, so that both sounds are described
        // when the app loads them.
        StartApp.describeSounds(app);
        csv = Files.createTempFile("countries", ".csv");
        serve(1234, 56);
        // Port 0 lets the server pick a free port, which is read back below to build the address.
        page = StatsPage.start(0, csv);
        app.getSharedPreferences("TempData", Context.MODE_PRIVATE).edit()
                .putString("dataUrl", "http://127.0.0.1:" + page.getAddress().getPort() + "/").apply();
    }

    @After
    public void tearDown() {
        page.stop(0);
    }

    /**
     * Bangladesh gets the given totals and South Korea gets fixed ones. The page adds a Total:
     * row, so each fetch lists three rows.
     */
    void serve(int bangladeshCases, int bangladeshDeaths) throws Exception {
        Files.write(csv, List.of("Bangladesh," + bangladeshCases + ",5," + bangladeshDeaths + ",1,900,278,3,7",
                "South Korea,10780,27,250,1,9123,1407,55,210"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 2000 rounds of about 10 ms, roughly 20 seconds, so a timeout
        // surfaces as a failed assertion afterwards.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String status(MainActivity a) {
        return a.statusView.getText().toString();
    }

    /** Runs the timer's tick with the interval passed, and waits for the fetch to be handled. */
    static void fetch(MainActivity a) throws InterruptedException {
        // Moves the last update back a full day, 1440 minutes.
        a.lastMinute -= 24 * 60;
        a.refreshTask.run();
        // The tick sets "Connecting..." when it starts a fetch, so waiting for that text to change
        // waits for the callback.
        waitFor(() -> !status(a).equals("Connecting..."));
    }

    static MainActivity fetched() throws InterruptedException {
        MainActivity a = open();
        waitFor(() -> !status(a).equals("Connecting..."));
        return a;
    }

    @Test
    public void fetchListsEveryRowAndStoresPlainDigits() throws Exception {
        MainActivity a = fetched();
        assertEquals("Updated a few moments ago", status(a));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, a.countryList.getChildCount());
        assertEquals("Bangladesh\nCases 1234  New 5  Deaths 56  New 1\nRecovered 900  Active 278  Critical 3  Per million 7",
                ((TextView) a.countryList.getChildAt(0)).getText().toString());
        // The total row sums both countries: 1234 + 10780 = 12014 cases and 5 + 27 = 32 new cases.
        assertTrue(((TextView) a.countryList.getChildAt(2)).getText().toString().startsWith("Total:\nCases 12014  New 32"));
        Cursor c = a.dbHelper.getReadableDatabase().rawQuery("SELECT TotalCases, NewCases FROM DataSheet", null);
        c.moveToFirst();
        // The page wrote "1,234" and "+5", but the stored values are plain digits.
        assertEquals("1234 5", c.getString(0) + " " + c.getString(1));
    }

    @Test
    public void alarmSoundsOnlyWhenTheAlarmCountryRose() throws Exception {
        MainActivity a = fetched();
        // The first fetch compares against saved totals of 0, so both sounds start. They are
        // paused so the checks below see only new starts.
        a.effectSound.pause();
        a.deathSound.pause();
        serve(1300, 56);
        fetch(a);
        assertTrue(a.effectSound.isPlaying());
        assertFalse(a.deathSound.isPlaying());
        a.effectSound.pause();
        // Deaths rise from 56 to 60, while cases stay at 1300, the value saved by the previous
        // fetch.
        serve(1300, 60);
        fetch(a);
        assertFalse(a.effectSound.isPlaying());
        assertTrue(a.deathSound.isPlaying());
    }

    @Test
    public void searchFiltersRowsByName() throws Exception {
        // Built with create only, so the first query arrives before the list is loaded and is
        // answered with a toast.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        a.searchView.setQuery("k", false);
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        waitFor(() -> a.adapter != null);
        a.searchView.setQuery("KOR", false);
        // The filter publishes through the main looper, hence the wait.
        waitFor(() -> a.adapter.getItemCount() == 1);
        assertEquals(1, a.adapter.getItemCount());
        a.searchView.setQuery("", false);
        waitFor(() -> a.adapter.getItemCount() == 3);
        assertEquals(3, a.adapter.getItemCount());
    }

    @Test
    public void failedFetchShowsItsError() throws Exception {
        page.stop(0);
        MainActivity a = fetched();
        assertTrue(status(a), status(a).startsWith("Fetch failed"));
        assertEquals(Color.RED, a.statusView.getCurrentTextColor());
    }

    @Test
    public void timerCountsMinutesAcrossMidnight() throws Exception {
        MainActivity a = fetched();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        a.lastMinute = minute - 5;
        a.refreshTask.run();
        assertEquals("Updated 5 minutes ago", status(a));
        // A last minute later than now is read as a time from the previous day, so the tick starts
        // a fetch instead of showing elapsed minutes.
        a.lastMinute = minute + 2;
        a.refreshTask.run();
        assertEquals("Connecting...", status(a));
    }

    @Test
    public void settingsCheckTheInputAndHandTheCountryBack() throws Exception {
        MainActivity a = fetched();
        shadowOf(a).clickMenuItem(R.id.settingBtn);
        Intent toSetting = shadowOf(a).getNextStartedActivityForResult().intent;
        Setting s = Robolectric.buildActivity(Setting.class, toSetting).setup().windowFocusChanged(true).get();
        EditText time = s.findViewById(R.id.refreshTime);
        assertEquals("Bangladesh 30", s.countryInput.getText() + " " + time.getText());
        // A partial name: the dropdown offers South Korea, but saving is refused until the exact
        // name is typed.
        s.countryInput.setText("Sou");
        waitFor(() -> s.countryInput.isPopupShowing());
        assertEquals("South Korea", s.countryInput.getAdapter().getItem(0));
        s.SaveClick(null);
        assertEquals(Color.RED, ((ColorDrawable) s.countryInput.getBackground()).getColor());
        assertEquals("Country not matched!", ShadowToast.getTextOfLatestToast());
        s.countryInput.setText("South Korea");
        // A refresh time of 0 is refused with a red time field, and the screen stays open.
        time.setText("0");
        s.SaveClick(null);
        assertEquals(Color.RED, ((ColorDrawable) s.findViewById(R.id.timeLay).getBackground()).getColor());
        assertFalse(s.isFinishing());
        time.setText("15");
        ((Spinner) s.findViewById(R.id.timeUnitSpn)).setSelection(1);
        s.SaveClick(null);
        assertTrue(s.isFinishing());
        assertEquals("15 1 South Korea", a.prefs.getLong("refreshTime", 0) + " " + a.prefs.getInt("spnSel", 0)
                + " " + a.prefs.getString("country", null));
        // Hands the setting screen's result back to the main screen, which confirms the new alarm
        // country in a toast.
        shadowOf(a).receiveResult(toSetting, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("South Korea", a.prefs.getString("country", null));
        assertEquals("Alarm country selected as South Korea", ShadowToast.getTextOfLatestToast());
    }

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void splashFillsTheBarThenOpensTheMainScreen() {
        SplashScreen s = Robolectric.setupActivity(SplashScreen.class);
        // Three seconds of main-looper time let the splash fill its bar to 100 and start the main
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(100, s.progressBar.getProgress());
        assertTrue(s.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheHintAndFetchesAtOnce() throws Exception {
        MainActivity a = fetched(); // the clock stands still: no timer delay has passed
        assertEquals("Go to setting for more option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Updated a few moments ago", status(a));
    }

    @Test
    public void shareToastsBangladeshDeathsThenOpensTheStore() throws Exception {
        MainActivity a = fetched();
        shadowOf(a).clickMenuItem(R.id.shareBtn);
        // The share action toasts Bangladesh's total deaths, 56 from the CSV, before starting the
        // store intent.
        assertEquals("56", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=SAM+EXAMPLE",
                store.getAction() + " " + store.getDataString());
    }

    @Test
    public void aboutShowsTheCredits() {
        MainActivity a = open();
        shadowOf(a).clickMenuItem(R.id.aboutBtn);
        AboutDeveloper about = Robolectric.buildActivity(AboutDeveloper.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString().startsWith("Developed by\n"));
    }

    @Test
    public void contactOpensTheContactPage() {
        MainActivity a = open();
        shadowOf(a).clickMenuItem(R.id.contactBtn);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/sam.example", page.getAction() + " " + page.getDataString());
    }

    @Test
    public void reloadTurnsTheListWhite() {
        MainActivity a = open();
        shadowOf(a).clickMenuItem(R.id.reloadBtn);
        assertEquals(Color.WHITE, ((ColorDrawable) a.countryList.getBackground()).getColor());
    }

    /**
     * Presses back, checks the exit dialog's text, clicks the given button, then runs whatever the
     * click posted.
     */
    static void answer(MainActivity a, String expected, int button) {
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backMinimizesToTheServiceOrExits() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        String service = MyService.class.getName();
        // The negative button keeps the app running: pausing starts the service and restarting
        // stops it. The positive button finishes the activity and stops the service again.
        answer(c.get(), "Do you want to exit?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Running in the background", ShadowToast.getTextOfLatestToast());
        c.pause();
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
        c.stop().restart();
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        answer(c.get(), "Do you want to exit?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void servicePollsAtTheIntervalAndSoundsOnARise() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("TempData", Context.MODE_PRIVATE);
        // The saved totals are above the page's figures, so the first poll lowers them without a
        // sound. A refresh time of 2 with spinner position 1 acts as a 120-minute interval, as the
        // waits below show.
        prefs.edit().putLong("totalCase", 2000).putLong("totalDeath", 100)
                .putLong("refreshTime", 2).putInt("spnSel", 1).apply();
        MyService s = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        PendingIntent tap = shadowOf(s).getLastForegroundNotification().contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        // The service saves the fetched totals in these preferences, so their change signals that
        // a poll finished.
        waitFor(() -> prefs.getLong("totalCase", 0) == 1234);
        assertEquals(56, prefs.getLong("totalDeath", 0));
        assertFalse(s.effectPlayer.isPlaying() || s.deathPlayer.isPlaying());
        serve(1300, 56);
        // One minute short of the interval, no poll should run. The sleep and the idle give any
        // early fetch time to land.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(119));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(1234, prefs.getLong("totalCase", 0));
        // The last minute completes the interval. The new 1300 is above the saved 1234, so only
        // the case sound starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> prefs.getLong("totalCase", 0) == 1300);
        assertTrue(s.effectPlayer.isPlaying());
        assertFalse(s.deathPlayer.isPlaying());
    }
}
