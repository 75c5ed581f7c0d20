/*
 * Lists per-country figures read from the local DataSheet table and keeps them fresh with a loop
 * that runs every 30 seconds on the main thread. Each run works out the minutes since the last
 * update from the minute of the day. It compares that with the interval the user chose and starts
 * a network fetch once the interval is reached. The "TempData" preferences are shared with Setting
 * and MyService: country, refreshTime, spnSel and the totalCase and totalDeath baselines. While
 * the activity is paused the loop stops and MyService polls instead; onRestart turns the service
 * off again and resumes the loop. Setting sends its choice back through onActivityResult with
 * result code 5.
 */
package com.blogspot.alrerio.coronamonitor;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import corona.monitor.app.data.CountryAdapter;
import corona.monitor.app.data.CountryModel;
import corona.monitor.app.data.DatabaseHelper;
import corona.monitor.app.data.RefreshCallback;
import corona.monitor.app.network.DataFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    //ArrayList for main country list
    public ArrayList<CountryModel> countryItems;
    //ArrayList that only contain country name
    public ArrayList<String> countryNames;
    //for saving data sharedPreference
    public SharedPreferences prefs;
    //local database
    public DatabaseHelper dbHelper;
    //List view
    public RecyclerView countryList;
    //TextView to show message like data updated minute ago
    public TextView statusView;
    //For custom list view
    public CountryAdapter adapter;
    //for starting and stopping the background service
    public Intent serviceIntent;
    //for refreshing activity
    public Handler handler;
    /**
     * Posted on handler and reposts itself after each run; onPause removes pending runs and
     * onRestart posts a new one.
     */
    public Runnable refreshTask;
    // No update yet: far enough back that the first tick fetches, whatever the time of day.
    public int lastMinute = Integer.MIN_VALUE/2, minutesSinceUpdate = 0;
    //player for playing death notification sound
    public MediaPlayer deathSound;
    //for playing sound when new case occurred
    public MediaPlayer effectSound;
//easy to access variables
    public String savedCountry;
    public SearchView searchView;
    public String lastMessage;

    public AdView adView;

    public String logTag = "===CORONA===";

    /**
     * refreshList just refresh the world list of country according to number of country in the list
     */
    public void refreshList(){
        //Country item is the ArrayList<> for ll list items
        Cursor c = dbHelper.getReadableDatabase().query("DataSheet",DatabaseHelper.COLUMNS,
                null,null,null,null,null,null);

        //after cursor is loaded empty the countryNames array
        countryNames.clear();
        // With no rows nothing is rebuilt, so the adapter and countryItems from the last load stay
        // on screen while countryNames is already empty.
        if (c!=null&&c.getCount()>0){
            //clear previous adapter
            countryItems.clear();
            //initialize country item
            countryItems = new ArrayList<CountryModel>();
            // Columns follow DatabaseHelper.COLUMNS; as used here, index 0 is the country name, 1
            // the total cases and 3 the total deaths.
            while (c.moveToNext()){
                countryNames.add(c.getString(0));
                //save total case and death for compare at last
                if (c.getString(0).equals(prefs.getString("country","Bangladesh"))){
                    // Stores the selected country's totals as baselines; MyService plays a sound
                    // when a fetched total is above them, and onCreate treats a missing totalDeath
                    // as first run. Long.parseLong throws on a plus sign or comma, so these two
                    // columns must hold plain digits.
                    SharedPreferences.Editor editor= prefs.edit();
                    editor.putLong("totalCase",Long.parseLong(c.getString(1)));
                    editor.putLong("totalDeath", Long.parseLong(c.getString(3)));
                    editor.apply();
                }
                countryItems.add(new CountryModel(c.getString(0),c.getString(1),
                        c.getString(2),c.getString(3),
                        c.getString(4),c.getString(5),
                        c.getString(6),c.getString(7),c.getString(8)));
            }
//Build custom adapter for the list
            adapter = new CountryAdapter(this,countryItems,getLayoutInflater());
            // A fresh adapter replaces the old one on every refresh, so a filter typed into the
            // search box earlier no longer applies to what is shown.
            countryList.setAdapter(adapter);

        }
        c.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.reloadBtn:
                // Only repaints the list background; no data is reloaded by this item.
                countryList.setBackgroundColor(Color.parseColor("WHITE"));
                break;
            case R.id.settingBtn:
                Intent i = new Intent(MainActivity.this,Setting.class);
                // Setting uses these names for its autocomplete and to validate the typed country;
                // its answer comes back in onActivityResult.
                i.putStringArrayListExtra("Data", countryNames);
                i.putExtra("selAlmContry",prefs.getString("country","Bangladesh"));
                startActivityForResult(i,2);
                break;

            case R.id.shareBtn:
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Scans every DataSheet row for the Bangladesh entry; deathCount stays 0 when the
                // row is missing or its value is not a plain number. That count is toasted, and
                // then the store page opens.
                Cursor c = db.query("DataSheet",new String[] {"Country","TotalDeaths"},null,null,null,null,null);

                long deathCount = 0;
                while(c.moveToNext()){
                    if(c.getString(0).equals("Bangladesh")){
                        Log.i("++POM", c.getString(1));
                        try{
                            deathCount = Long.parseLong(c.getString(1));
                        }catch(Exception e){
                        }
                        break;
                    }
                }
                c.close();
                Toast.makeText(getApplicationContext(), ""+deathCount, Toast.LENGTH_LONG).show();


                //Open developer page on Play Store
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SAM+EXAMPLE"));
                startActivity(playStoreIntent);
                break;
            case R.id.aboutBtn:
                Intent aboutIntent = new Intent(MainActivity.this,AboutDeveloper.class);
                startActivity(aboutIntent);
                break;
            case R.id.contactBtn:
                Intent contactIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sam.example"));
                startActivity(contactIntent);
                break;
        }
        // Every item, handled or not, also goes to the superclass, and its return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes plus signs and thousands commas, so "+1,234" becomes "1234"; an empty string becomes
     * "0". A null input fails at replaceAll, lands in the catch and is returned as null.
     */
    public String cleanNumber(String n){
        try {
        if ("".equals(n))
            return "0";

        n = n.replaceAll("[+,]", "");
        }catch (Exception e){}
        return n;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads the list for every result, including when Setting is left with Back, which gives
        // result code 0 and usually null data.
        refreshList();

        // Only result 5 carries the Feedback extra, so data is read inside this branch alone.
        if (resultCode==5){

                prefs.edit().putString("country",data.getStringExtra("Feedback")).apply();
            // apply updates the in-memory preferences at once and writes to disk later, so this
            // read already returns the new country.
            Toast.makeText(getApplicationContext(),"Alarm country selected as "+prefs.getString("country",null),Toast.LENGTH_SHORT).show();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back asks instead of closing. Exit finishes the activity and stops MyService. Minimize
        // keeps the activity alive in the background, which runs onPause and so starts MyService.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("Do you want to exit?");
        ab.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                stopService(serviceIntent);
            }
        });

        ab.setNegativeButton("Minimize", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainActivity.this, "Running in the background", Toast.LENGTH_LONG).show();
                // Passing true moves the whole task back even if this activity is not its root.
                moveTaskToBack(true);
            }
        });
        final AlertDialog ad = ab.create();
        ad.show();
    }

//This call initially during create activity by onCreate method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        countryList = findViewById(R.id.listRecy);
        searchView = findViewById(R.id.searchView);
        //in database there is constant number of country so use this line for fixed size
        countryList.setHasFixedSize(true);
        countryList.setLayoutManager(new LinearLayoutManager(this));
        //as after creation of activity fetch method is called and still data is not fetched we need to have null arrayList
        //so declare an empty arrayList
        countryItems = new ArrayList<>();
        deathSound = MediaPlayer.create(getApplicationContext(),R.raw.death);
        effectSound = MediaPlayer.create(getApplicationContext(),R.raw.effect);


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Same "TempData" file that Setting and MyService open, so all three read and write the
        // same keys.
        prefs = getSharedPreferences("TempData",MODE_PRIVATE);
        countryNames = new ArrayList<String>();
        //get database Helper
        dbHelper = new DatabaseHelper(getApplicationContext());
        //get text view
        statusView = findViewById(R.id.notifTV);

        serviceIntent = new Intent(this, MyService.class);
        // Must run after prefs, countryNames, dbHelper and countryList are set, since refreshList
        // uses all four.
        refreshList();

//Set a runnable task repetitively called
        refreshTask = new Runnable() {
            @Override
            public void run() {

                // Minute of the day, e.g. 14:05 gives 14*60+5 = 845. After midnight the difference
                // goes negative, so a day is added to it.
                int currentMinute = Integer.parseInt(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()))*60+
                        Integer.parseInt(new SimpleDateFormat("mm").format(Calendar.getInstance().getTime()));
                // Example: last update at 23:50 (1430) and now 00:10 (10) gives -1420; adding 1440
                // yields 20 minutes.
                minutesSinceUpdate = (currentMinute-lastMinute);
                if (minutesSinceUpdate<0) minutesSinceUpdate += 24*60;
                int multiplier = 1;
                // spnSel is the unit chosen in Setting: 0 keeps refreshTime in minutes, 1 turns it
                // into hours and 2 into days; an unknown value stays at minutes. With the default
                // 30 and spnSel 1 the threshold is 1800 minutes.
                switch (prefs.getInt("spnSel",0)){
                    case 0:
                        multiplier=1;
                        break;
                    case 1:
                        multiplier=60;
                        break;
                    case 2:
                        multiplier=60*24;
                        break;
                }
                Log.w("+++++",minutesSinceUpdate+"===="+prefs.getLong("refreshTime",30)*multiplier);
                // Below one minute and below the threshold only the label changes; at or above the
                // threshold a fetch starts and RefreshCallback is given this activity.
                if (minutesSinceUpdate<1)
                    statusView.setText("Updated a few moments ago");
                else if(minutesSinceUpdate>=1&&minutesSinceUpdate<prefs.getLong("refreshTime",30)*multiplier){
                    statusView.setText("Updated "+minutesSinceUpdate+" minutes ago");

                }
                else{
                    statusView.setText("Connecting...");
                    statusView.setTextColor(Color.BLUE);
                    DataFetcher.fetch(getApplicationContext(), new RefreshCallback(MainActivity.this));

                }

                // The check repeats every 30 seconds whichever branch ran, so the label is at most
                // about half a minute stale.
                handler.postDelayed(refreshTask,30000);
            }
        };

        // Created on the main thread, so refreshTask runs there and may update statusView
        // directly.
        handler = new Handler();
        //first run: nothing saved yet
        if (prefs.getLong("totalDeath",-1)==-1){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Go to setting for more option");
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
            // On first run the loop starts at once; otherwise it waits 5 seconds while the stored
            // list is shown.
            handler.post(refreshTask);
        }else {
            handler.postDelayed(refreshTask,5*1000);
        }

        //Search option
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                // adapter stays null until refreshList has found rows; the call then throws and
                // the toast asks the user to wait.
                adapter.getFilter().filter(newText);}
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                }
                // The query change counts as handled; submit returns false so the SearchView keeps
                // its default action.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving for good stops background polling as well as the pending loop runs.
        stopService(serviceIntent);
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling moves to MyService while the activity is not in front.
        handler.removeCallbacks(refreshTask);
        startService(serviceIntent);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back from stopped, the service is stopped before the loop is posted to run at
        // once.
        stopService(serviceIntent);
        handler.post(refreshTask);
    }
}
