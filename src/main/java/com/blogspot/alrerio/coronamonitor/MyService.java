/*
 * Runs as a foreground service that polls the same data source on a timer while MainActivity is
 * away. Each result is checked against the country saved in "TempData". If that country's total
 * cases rose above the stored baseline, the effect sound plays; if total deaths rose, the death
 * sound follows it or plays at once. The fetched totals are then saved as the new baselines. The
 * poll interval is refreshTime scaled by the spnSel unit, and each run schedules the next.
 */
package com.blogspot.alrerio.coronamonitor;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import corona.monitor.app.network.DataFetcher;
import corona.monitor.app.network.callback.FetchCallback;
import corona.monitor.app.network.model.CountryData;
import corona.monitor.app.network.model.FetchResult;

import java.util.List;

public class MyService extends Service {

    public String logTag = "====MyService====";
    public MediaPlayer effectPlayer;
    public MediaPlayer deathPlayer;
    public SharedPreferences prefs;

    public MyService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(logTag, "========OnBind========");
        // Used only as a started service, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "====On Create====");

        // Players are made once per service instance, while onStartCommand may run for every
        // startService call.
        effectPlayer = MediaPlayer.create(getApplicationContext(), R.raw.effect);
        deathPlayer = MediaPlayer.create(getApplicationContext(), R.raw.death);
        prefs = getSharedPreferences("TempData",MODE_PRIVATE);
    }

    public Handler handler;
    public Runnable pollTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(logTag, "====On Start Command====");

        String CHANNEL_ID = "ForegroundServiceChannel";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        Intent mainIntent = new Intent(this,MainActivity.class);

        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,mainIntent,0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.corona);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Shows the notification with id 1 and puts the service in the foreground state.
        startForeground(1, notification);

        handler = new Handler();

        pollTask = new Runnable() {
            @Override
            public void run() {

                Log.i(logTag, "====On Thread====");
                DataFetcher.fetch(getApplicationContext(), new FetchCallback() {
                    @Override
                    public void onSuccess(FetchResult data) {
                        Log.d(logTag, "success: "+data.message);

                        if (data.success){

                            List<CountryData> list = data.countries;

                            for (int i=0;i<list.size()-1;i++){

                                Log.w(logTag,list.get(i).country+"===="+i+"====="+prefs.getString("country","Bangladesh"));

                                if (list.get(i).country.equals(prefs.getString("country","Bangladesh"))){

                                    // A rise in cases over the baseline plays the effect sound
                                    // from a new player, because a released player cannot be
                                    // started again.
                                    if (parseCount(list.get(i).totalCases)>prefs.getLong("totalCase",0)){
                                        effectPlayer.release();
                                        effectPlayer = MediaPlayer.create(getApplicationContext(),R.raw.effect);
                                        effectPlayer.start();
                                    }

                                    if (parseCount(list.get(i).totalDeaths)>prefs.getLong("totalDeath",0)){
                                        // If the effect is still playing, the death sound is
                                        // chained to start when it ends; otherwise it starts now.
                                        // Example: baseline 100 deaths and a fetched "105" plays
                                        // it.
                                        if (effectPlayer.isPlaying()){
                                            effectPlayer.setNextMediaPlayer(deathPlayer);
                                        }else {
                                            deathPlayer.start();
                                        }
                                    }

                                    // Fetched totals become the new baselines whether or not they
                                    // rose, so the same figures do not sound again on the next
                                    // poll.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putLong("totalCase",parseCount(list.get(i).totalCases));
                                    editor.putLong("totalDeath",parseCount(list.get(i).totalDeaths));
                                    editor.apply();
                                }
                            }
                            list.clear();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(logTag, "failed: " + error);
                    }
                });

                //refreshTime unit from spnSel: minutes, hours or days
                int multiplier = 1;
                if (prefs.getInt("spnSel",0)==0){
                    multiplier = 1;
                }else
                if (prefs.getInt("spnSel",0)==1){
                    multiplier = 60;
                }else
                if (prefs.getInt("spnSel",0)==2){
                    multiplier = 60*24;
                }
                Log.w("+++++","===="+prefs.getLong("refreshTime",30)*multiplier*60000);
                // Delay in milliseconds: refreshTime 30 with spnSel 0 gives 30*1*60000 = 1,800,000
                // ms, i.e. 30 minutes; with spnSel 1 it is 30 hours.
                handler.postDelayed(pollTask,prefs.getLong("refreshTime",30)*multiplier*60000);
            }
        };
        handler.post(pollTask);

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, with a null intent.
        return START_STICKY;
    }

    /**
     * Drops plus signs and commas before parsing, so "+1,234" gives 1234; text that still is not a
     * number, or a null string, ends in the catch and gives 0.
     */
    public long parseCount(String d){
        long count = 0;

        if (d=="")
            return 0;

        try{
            count = Long.parseLong(d.replaceAll("[+,]",""));
        }catch (Exception e){}
        return count;
    }


    @Override
    public void onDestroy() {
        // Stops further polls before leaving the foreground. The player stops are wrapped because
        // MediaPlayer.stop throws IllegalStateException in some states.
        handler.removeCallbacks(pollTask);
        stopForeground(true);
        Log.e(logTag, "========Destroy========");
        try{
            deathPlayer.stop();
            effectPlayer.stop();}
        catch(Exception e)
        {}
        super.onDestroy();
    }
}
