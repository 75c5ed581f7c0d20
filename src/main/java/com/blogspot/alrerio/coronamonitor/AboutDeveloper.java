/*
 * Shows a fixed credits screen. It inflates the layout, switches the window to full screen, fills
 * the about view with a multi-line credits text and requests a banner ad for the second ad view in
 * the layout.
 */
package com.blogspot.alrerio.coronamonitor;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutDeveloper extends AppCompatActivity {
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);

        // Hides the status bar so the credits use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView tv = findViewById(R.id.about);
        tv.setText("Developed by\nAlex Sample\nMunshigonj Polytechnic Institute\nDhaka University of Engineering & Technology\n\nSAM EXAMPLE\nBangladesh Sweden Polytechnic Institute\nDhaka University of Engineering & Technology");

        adView = findViewById(R.id.adView2);
        // Builds an ad request with no options; loadAd then loads the banner in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
