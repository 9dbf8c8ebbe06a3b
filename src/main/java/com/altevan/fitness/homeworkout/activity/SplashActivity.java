/*
 * Shows the splash layout for two seconds, applies the saved language to the resources, then opens
 * MainActivity and closes itself. On start it sets the splash flag in AppPreferences, and a tap on
 * the app icon clears it again. The report and week plan screens request banner ads only while
 * that flag is set.
 */
package com.altevan.fitness.homeworkout.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the delayed launch so onDestroy can cancel it.
     */
    private Handler handler = new Handler();
    AppPreferences settings;
    ImageView iconImage;

    /**
     * An empty language leaves the configuration unchanged. Otherwise, only the first two
     * characters are used as the language code, so "de_DE" becomes "de".
     */
    private void applyLanguage(String language) {
        try {
            if (!language.isEmpty()) {
                Locale myLocale = new Locale(language.substring(0, 2));
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                // From Android N the locale is set as a LocaleList; older versions use the single
                // locale field.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = new LocaleList(myLocale);
                    conf.setLocales(localeList);
                } else {
                    conf.locale = myLocale;
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                    createConfigurationContext(conf);
                else res.updateConfiguration(conf, getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            // Any failure is only logged, so the splash still goes on to MainActivity.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        settings = new AppPreferences(this);
        // Set on every start, so ads are allowed unless the icon is tapped during this splash.
        settings.setOkSplash(true);
        iconImage = (ImageView) findViewById(R.id.img_icon_app);
        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during the two seconds turns the flag off until the next splash.
                settings.setOkSplash(false);
            }
        });
        applyLanguage(settings.getSelectedLanguage());

        // After 2000 ms the main screen opens.
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the splash does not open the main screen afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
