/*
 * Launches the app under Robolectric as a user would: the splash screen first, then the main
 * screen from the intent the splash started. The page address comes from the dataUrl system
 * property. It waits up to about 30 seconds for the first fetch to leave "Connecting...", then
 * prints the status line and each list row to standard output. describeSounds is shared with
 * AppTest so both can create the app's players.
 */
package com.blogspot.alrerio.coronamonitor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The host's part of the start command (not in the normal test run): launches the launcher
 * activity under Robolectric against the page given by -DdataUrl and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Describes the device's audio for the app's two sounds, so MediaPlayer.create can load them. */
    static void describeSounds(Context app) {
        // Each raw sound is registered as 60 seconds long with no preparation delay, under the
        // resource address MediaPlayer uses to open it.
        for (int raw : new int[]{R.raw.death, R.raw.effect})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        describeSounds(app);
        app.getSharedPreferences("TempData", Context.MODE_PRIVATE).edit()
                .putString("dataUrl", System.getProperty("dataUrl")).apply();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The splash finishes only after its timed steps run, so the looper is advanced 10 ms at a
        // time until it does.
        while (!splash.isFinishing())
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3000 && main.statusView.getText().toString().equals("Connecting..."); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(main.statusView.getText());
        RecyclerView.Adapter adapter = main.countryList.getAdapter();
        // Rows are bound straight through the adapter rather than read from laid-out views, so
        // rows past the screen are printed too. With no adapter, nothing is printed.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(main.countryList, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(((TextView) row.itemView).getText() + "\n");
        }
    }
}
