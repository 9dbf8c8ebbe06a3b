/*
 * Shows the summary screen after a workout ends. It reads the category, day and history record
 * from the intent extras and raises the stored plan progress. It fills the exercise, calorie and
 * time counters, plays a cheer sound and may show a rating prompt and a reminder dialog. It also
 * loads banner and interstitial ads. The home and workout-again buttons either act at once or
 * first show the interstitial, recording the action in pendingAction so that onResume carries it
 * out once the ad closes.
 */
package com.altevan.fitness.homeworkout.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.fragment.BMIFragment;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.altevan.fitness.homeworkout.ui.EnterWeightDialog;
import com.altevan.fitness.homeworkout.ui.FeedbackDialog;
import com.altevan.fitness.homeworkout.ui.SelectDialog;
import com.altevan.fitness.homeworkout.ui.ratingview.RatingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CongratulationActivity extends AppCompatActivity implements View.OnClickListener, BMIFragment.OnBmiListener, EnterWeightDialog.WeightListener {
    TextView descriptionText;
    TextView exerciseCountText;
    TextView kcalText;
    TextView timeText;
    Button homeButton;
    Button workoutAgainButton;

    /**
     * Expects the starting intent to carry HISTORY and DAY_OBJECT extras, since the counters are
     * filled straight from them. It also creates prefs, which every later step in this class
     * reads.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void setupContent() {
        prefs = new AppPreferences(this);
        Bundle extras = getIntent().getExtras();
        category = extras.getParcelable("CATEGORY");
        day = extras.getParcelable("DAY_OBJECT");
        historyWorkout = extras.getParcelable("HISTORY");
        int categoryId = prefs.getCurrentId();
        // Progress only moves forward. With current day 5 and stored progress 3, progress becomes
        // 5. With current day 2 and stored progress 3, nothing changes.
        if (prefs.getCurrentDayWorkout() > prefs.getPlanProgress(categoryId)) {
            prefs.setPlanProgress(categoryId, prefs.getCurrentDayWorkout());
        }

        descriptionText = (TextView) findViewById(R.id.txt_congratulation_des);
        exerciseCountText = (TextView) findViewById(R.id.txt_exercise_count);
        kcalText = (TextView) findViewById(R.id.txt_kcal_count);
        timeText = (TextView) findViewById(R.id.txt_time_count);
        homeButton = (Button) findViewById(R.id.btn_home);
        workoutAgainButton = (Button) findViewById(R.id.btn_workout_again);
        homeButton.setOnClickListener(this);
        workoutAgainButton.setOnClickListener(this);

        // Calories are stored in thousandths of a kcal. For example, 12345 becomes 12.345 and is
        // shown as "12.3".
        float kcal = historyWorkout.calories / 1000f;
        kcalText.setText(String.format("%.1f", kcal));
        descriptionText.setText(day.name + " Completed");
        exerciseCountText.setText(historyWorkout.exercises.size() + "");
        timeText.setText(historyWorkout.getTotalTime() + "");
        // Releases any earlier player before creating a new one, so at most one player from this
        // screen holds audio resources.
        if (cheerPlayer != null) {
            cheerPlayer.release();
        }
        cheerPlayer = MediaPlayer.create(this, R.raw.cheer);
        cheerPlayer.setLooping(false);
        cheerPlayer.start();
        feedbackDialog = new FeedbackDialog();
        ratingView = new RatingView(this);
        ratingView.setListener(new RatingView.Listener() {
            @Override
            public void onRatingSelected(float rating) {
                // The rating is truncated before the check, so 4.5 counts as 4 and opens the
                // store, while 3.9 counts as 3 and opens the feedback dialog.
                int intRating = (int) rating;
                if (intRating == 0 || intRating == 4 || intRating == 5) {
                    openMarketRating();
                } else {
                    feedbackDialog.show(getFragmentManager(), "feedback");
                }
            }

            @Override
            public void onRatingChanged(float value) {

            }

            @Override
            public void onCancel() {

            }

        });
        // The prompt needs three things: the app is not yet rated, the open count is odd (3
        // qualifies, 4 does not), and the static flag on MainActivity is still set. Clearing that
        // flag stops the prompt from showing again while the flag stays false, even across other
        // screens in the same process.
        if (!prefs.isRated() && prefs.getOpenCount() % 2 == 1) {
            if (MainActivity.ratingPromptEnabled) {
                MainActivity.ratingPromptEnabled = false;
                ratingView.show();
            }
        }
        // The reminder choice dialog appears on every visit to this screen until the preferences
        // record that a reminder was selected.
        if (!prefs.isSelectedReminder()) {
            showReminderDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the cheer player's native resources when the screen is destroyed.
        if (cheerPlayer != null) {
            cheerPlayer.release();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only the first two characters of the saved language are used, so "en_US" becomes "en".
        // An empty setting is passed on unchanged.
        String settingLang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("ST_LANGUAGE", "");
        if (!settingLang.isEmpty()) {
            settingLang = settingLang.substring(0, 2);
        }
        super.attachBaseContext(LocaleHelper.setLocale(newBase, settingLang));
    }

    void loadBannerAd() {
        bannerAd = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until an ad has actually loaded, so an empty ad slot never takes
        // up space.
        bannerAd.setVisibility(View.GONE);
        if (prefs.isShowAds() && prefs.isOkSplash()) {
            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    void loadInterstitialAd() {
        // The ad object is always created so onClick can call isLoaded on it. An ad is only
        // requested when both flags allow it; otherwise isLoaded stays false and the buttons act
        // directly.
        interstitialAd = new InterstitialAd(this);
        if (prefs.isShowAds() && prefs.isOkSplash()) {
            interstitialAd.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        }
    }

    // What to do once the interstitial has closed: 1 = open the main screen, 2 = finish.
    int pendingAction;

    void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, so going
        // home does not pile another main screen on top of the workout screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                // When the interstitial is shown, this activity pauses. The chosen action is
                // stored and runs in onResume after the ad is dismissed, not here.
                if (prefs.isShowAds() && interstitialAd.isLoaded()) {
                    pendingAction = 1;
                    interstitialAd.show();
                } else {
                    openMainActivity();
                }
                break;
            case R.id.btn_workout_again:
                if (prefs.isShowAds() && interstitialAd.isLoaded()) {
                    pendingAction = 2;
                    interstitialAd.show();
                } else {
                    finishActivity();
                }
                break;
        }
    }

    WorkoutDay day;
    Category category;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    HistoryWorkoutObject historyWorkout;
    AppPreferences prefs;
    RatingView ratingView;
    MediaPlayer cheerPlayer;
    FeedbackDialog feedbackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // prefs is created in setupContent, so setupContent must run before the two ad loaders,
        // which read it.
        pendingAction = 0;
        setupContent();
        loadInterstitialAd();
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for an action left pending by a dismissed interstitial. The value is cleared
        // before acting so the action runs only once, even if the screen resumes again.
        if (pendingAction == 1) {
            pendingAction = 0;
            openMainActivity();
        }
        if (pendingAction == 2) {
            pendingAction = 0;
            finishActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBmiAction() {

    }

    public void openMarketRating() {
        // Marks the app as rated before launching the store, so the prompt is not offered again
        // even if no store page opens. NO_HISTORY keeps the store page out of the back stack once
        // the user leaves it.
        prefs.setRated();
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void showReminderDialog() {
        SelectDialog dialogFragment = new SelectDialog();
        dialogFragment.show(getSupportFragmentManager(), "Select");
    }
}
