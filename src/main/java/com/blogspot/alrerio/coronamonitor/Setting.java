/*
 * Lets the user pick the alert country from the names passed in by MainActivity and set the
 * refresh interval and its unit. SaveClick checks that the typed country matches a listed name
 * exactly and that the interval is a positive number. It then writes country, refreshTime and
 * spnSel to "TempData" and returns result 5 with the country. Invalid input turns the relevant
 * field red and keeps the screen open.
 */
package com.blogspot.alrerio.coronamonitor;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class Setting extends AppCompatActivity {

    public AutoCompleteTextView countryInput;
    public ArrayList<String> countries;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        prefs = getSharedPreferences("TempData",MODE_PRIVATE);
        //get data from main activity
        Bundle b = getIntent().getExtras();
        // This list is both the autocomplete source and the set of names SaveClick accepts.
        countries = b.getStringArrayList("Data");

//Set auto complite for country input
        countryInput = findViewById(R.id.alarmCountryAutoComTv);
        ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,countries);
        countryInput.setAdapter(adapter);

        countryInput.setText(prefs.getString("country","Bangladesh"));

        EditText et = findViewById(R.id.refreshTime);
        // Shows the stored interval, or 30 when none was saved.
        et.setText(prefs.getLong("refreshTime",30)+"");

    }

    public void SaveClick(View view) {
        //Select specific country for showing selected country data on notification bar

        Intent feedbackIntent = new Intent();

        // The error branch runs only at the last index without a match, so an exact,
        // case-sensitive match anywhere passes. An empty list skips the loop and lets any text
        // through.
        for (int i=0;i<countries.size();i++){
            if (countryInput.getText().toString().equals(countries.get(i))){
                break;
            }else
            if (i==countries.size()-1){
                countryInput.setBackgroundColor(Color.RED);
                countryInput.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "Country not matched!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //a non-positive time is handled like an invalid input
        try{EditText refreshTimeInput = findViewById(R.id.refreshTime);
        // Empty or non-numeric text throws NumberFormatException here.
        if (Long.parseLong(refreshTimeInput.getText().toString())>0)
            prefs.edit().putLong("refreshTime",Long.parseLong(refreshTimeInput.getText().toString())).apply();
        else {
            // Dividing by zero throws ArithmeticException, which the catch handles like a parse
            // failure.
            int forceError = 2/0;
        }}catch(Exception e){
            // Nothing is saved on this path: country and unit are written only after this block.
            findViewById(R.id.timeLay).setBackgroundColor(Color.RED);
            return;
        }

        // Saved as listed, so a name with spaces still matches its list entry.
        prefs.edit().putString("country",countryInput.getText().toString()).apply();
        // Position 0, 1 or 2 is read by MainActivity and MyService as minutes, hours or days.
        int selTime = ((Spinner) findViewById(R.id.timeUnitSpn)).getSelectedItemPosition();
        prefs.edit().putInt("spnSel",selTime).apply();

        // Code 5 hands the chosen country, as listed, to MainActivity.
        feedbackIntent.putExtra("Feedback",countryInput.getText().toString());
        setResult(5,feedbackIntent);
        finish();
    }

}
