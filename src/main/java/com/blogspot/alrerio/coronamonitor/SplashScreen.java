/*
 * Shows an animated splash: the logo rotates and zooms, the title zooms and a progress bar fills.
 * A self-reposting runnable raises the bar by one every 10 ms. At 100 it closes the splash and
 * opens MainActivity, which takes about one second in all.
 */
package com.blogspot.alrerio.coronamonitor;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {
    public int progress = 0;
    public ProgressBar progressBar;
    public Handler handler;
    public Runnable progressTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Animation animation;
        ImageView logoImg = findViewById(R.id.splashIcon);
        animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotateandzoom);
        logoImg.startAnimation(animation);

        TextView textView = findViewById(R.id.covidTitle);
        // setAnimation starts the zoom when the title is next drawn, while the logo's animation
        // was started directly.
        textView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom));

        progressBar = findViewById(R.id.progressBar);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler = new Handler();
        progressTask = new Runnable() {
            @Override
            public void run() {
                // Pre-increment: the first run shows 1 and the hundredth shows 100 and ends the
                // loop, after 99 delays of 10 ms.
                progressBar.setProgress(++progress);
                if(progress<100){
                    handler.postDelayed(progressTask,10);}
                else {
                    // Finishing removes the splash from the back stack, so Back in MainActivity
                    // does not return to it.
                    finish();
                    Intent intent = new Intent(SplashScreen.this,MainActivity.class);
                    startActivity(intent);
                }
            }
        };
        handler.post(progressTask);
    }
}
