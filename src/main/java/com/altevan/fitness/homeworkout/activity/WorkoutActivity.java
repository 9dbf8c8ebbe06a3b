/*
 * Runs a guided workout for one plan day as a sequence of rest and exercise screens. For each
 * exercise a RestFragment counts down the rest, onRestFinished swaps in a ReadyFragment and starts
 * timing, and advanceExercise records the result and moves on. After the last exercise it saves a
 * history record and opens the congratulation screen. The fragments report ticks, progress and
 * button presses through the listener methods, while the activity holds the shared state: current
 * index, progress fractions, timing stamps and the history record. Countdown numbers are voiced
 * with raw audio clips or text to speech.
 */
package com.altevan.fitness.homeworkout.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.fragment.PauseFragment;
import com.altevan.fitness.homeworkout.fragment.ReadyFragment;
import com.altevan.fitness.homeworkout.fragment.RestFragment;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.Exercise;
import com.altevan.fitness.homeworkout.model.Exercise2;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.altevan.fitness.homeworkout.ui.ProgressDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for all three workout fragments, so each fragment drives the workout only
 * through these callbacks and the fragment tag ("Rest", "Ready" or "Pause") tells which screen is
 * showing.
 */
public class WorkoutActivity extends AppCompatActivity implements View.OnClickListener, PauseFragment.PauseListener, ReadyFragment.ReadyListener, RestFragment.Listener {
    private WorkoutDay plan;
    private HistoryWorkoutObject workoutLog;
    AppPreferences settings;
    AssetDataLoader phraseStore;

    /**
     * currentIndex is the position in plan.exercises and stays between 0 and totalExercises - 1
     * while the workout runs.
     */
    int totalExercises, currentIndex = 0;
    View progressView;
    /**
     * Holds one completion fraction from 0 to 1 per exercise, in plan order, which
     * ProgressDrawable draws as the bar.
     */
    List<Float> progressValues;
    MediaPlayer musicPlayer, countPlayer;
    Bundle extras;
    Category category;
    WorkoutDatabase database;
    /**
     * Wall-clock stamps in milliseconds; pausedDuration sums every pause taken during the current
     * exercise so it can be subtracted from its elapsed time.
     */
    long exerciseStartTime, resumeTime, pauseStartTime, exerciseEndTime, pausedDuration;
    /**
     * True only between onRestFinished and the next advance, back step or quit, so pauses and
     * recording apply to a running exercise and not to a rest.
     */
    boolean exerciseActive;
    Dialog quitDialog, detailDialog;
    InterstitialAd interstitialAd;

    /**
     * Reads the CATEGORY and DAY_OBJECT extras, which later code needs because plan.exercises is
     * used without a null check. It then prepares text to speech, fills the progress list with
     * zeros and opens the first rest screen.
     */
    private void setupWorkout() {
        settings = new AppPreferences(this);

        MainActivity.reloadPlan = true;

        extras = getIntent().getExtras();
        if (extras != null) {
            category = extras.getParcelable("CATEGORY");
            plan = extras.getParcelable("DAY_OBJECT");
        }

        phraseStore = new AssetDataLoader(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
        detailDialog = new Dialog(this);
        totalExercises = plan.exercises.size();

        // language and phrases must be set before the TTS callback below reads language.
        language = settings.getTtsLanguage();
        phrases = phraseStore.getVoicePhrases();

        try {
            tts = new TextToSpeech(WorkoutActivity.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        // Only the first two characters of the stored setting are used as the
                        // locale, for example "en_US" becomes "en".
                        if (!language.isEmpty())
                            tts.setLanguage(new Locale(language.substring(0, 2)));
                        // Voice countdowns check this flag, so speech stays silent until
                        // initialisation succeeds.
                        ttsReady = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressView = findViewById(R.id.workout_progress);
        progressValues = new ArrayList<>();

        // Gives every exercise a 0.0 entry, so the later set(currentIndex, ...) calls never run
        // past the end of the list.
        for (int i = 0; i < totalExercises; i++) {
            progressValues.add(0.0f);
        }

        exerciseActive = false;
        ExerciseItem firstItem = plan.exercises.get(currentIndex);
        // The first rest screen uses the configured rest time. The "Rest" tag is what the dialog,
        // back-press and detail code look up.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                RestFragment.newInstance(firstItem,
                        "Exercise " + (currentIndex + 1) + " of " + totalExercises,
                        settings.getRestTime()),
                "Rest").commit();

        startWorkoutMusic();
        setupQuitDialog();
    }

    @SuppressLint("CheckResult")
    private void setupQuitDialog() {
        // Builds the quit dialog once. Its buttons route to onClick, and closing it in any way
        // restarts the paused timers.
        quitDialog = new Dialog(this, R.style.CustomDialogTheme);
        quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_quit_workout, null);

        dialog_view.findViewById(R.id.btn_quit).setOnClickListener(this);
        dialog_view.findViewById(R.id.btn_no_quit).setOnClickListener(this);

        ImageView imgBG = (ImageView) dialog_view.findViewById(R.id.img_quit_bg);

        new RequestOptions().fitCenter().transform(new RoundedCorners(30));

        quitDialog.setContentView(dialog_view);
        // Runs on every dismiss, including the one from the quit button. resetTimer is called on a
        // rest screen and resumeTimer on an exercise screen, undoing the pause taken in
        // onBackPressed.
        quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    RestFragment restFrag = (RestFragment) getSupportFragmentManager().findFragmentByTag("Rest");
                    if (restFrag != null)
                        restFrag.resetTimer();

                    ReadyFragment readyFrag = (ReadyFragment) getSupportFragmentManager().findFragmentByTag("Ready");
                    if (readyFrag != null)
                        readyFrag.resumeTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run after setupWorkout, since it reads settings and category set there. The start time
     * marks the beginning of the whole session.
     */
    private void createHistoryRecord() {
        workoutLog = new HistoryWorkoutObject();
        workoutLog.day = settings.getCurrentDayWorkout();
        workoutLog.type = category.type;
        workoutLog.start = Calendar.getInstance().getTimeInMillis();
        workoutLog.plan = settings.getCurrentId();
    }

    /**
     * Adds the current exercise's timing and estimated calories to the history record. It does
     * nothing when no exercise is running, so a quit during rest records nothing extra.
     */
    private void recordExercise() {

        if (!exerciseActive) return;

        exerciseEndTime = Calendar.getInstance().getTimeInMillis();
        Exercise trackedExercise = new Exercise(exerciseStartTime, exerciseEndTime, pausedDuration);

        ExerciseItem doneItem = plan.exercises.get(currentIndex);
        // Active time excludes pauses. For example, start 0, end 50,300 and pausedDuration 5,000
        // give 45,300 ms.
        long durationMs = exerciseEndTime - exerciseStartTime - pausedDuration;

        int burned;
        // Any unit containing "s" counts as timed. Calories are per whole second, with integer
        // division dropping the remainder: 45,300 ms becomes 45 s, times 2 calories gives 90.
        // Counted exercises use repetitions times calories, so 12 × 3 = 36.
        if (doneItem.exercise.unit.contains("s"))
            burned = (int) ((float) (durationMs / 1000) * doneItem.exercise.calories);
        else
            burned = doneItem.count * doneItem.exercise.calories;

        workoutLog.calories += burned;
        workoutLog.exercises.add(trackedExercise);
    }

    @Override
    public void onProgress(float f) {
        // Replaces the current exercise's fraction and rebuilds the drawable, so the bar reflects
        // each tick.
        progressValues.set(currentIndex, f);
        progressView.setBackgroundDrawable(new ProgressDrawable(totalExercises, currentIndex, progressValues));
    }

    @Override
    public void speakExerciseName(String s, boolean isCountdown) {

        // The countdown call only arms readyToCount. That flag gates the tick voices, so no
        // numbers are voiced until the ready screen reports this.
        if (isCountdown) {
            readyToCount = true;
            return;
        }

        ExerciseItem currentExercise = plan.exercises.get(currentIndex);

        if (tts != null && settings.isVoiceOn() && ttsReady) {
            // Phrase 4 is used for timed exercises and phrase 3 for counted ones. Both are
            // formatted with the name and count, and QUEUE_FLUSH drops any speech still queued.
            if (currentExercise.exercise.unit.contains("s"))
                tts.speak(String.format(phrases.get(4), currentExercise.exercise.name,
                        currentExercise.count), TextToSpeech.QUEUE_FLUSH, null);
            else
                tts.speak(String.format(phrases.get(3), currentExercise.exercise.name,
                        currentExercise.count), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    String language;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved app language before any resources load, using its first two letters.
        // An empty setting is passed on unchanged to LocaleHelper.
        String languageCode = PreferenceManager.getDefaultSharedPreferences(newBase).getString("ST_LANGUAGE", "");
        if (!languageCode.isEmpty())
            languageCode = languageCode.substring(0, 2);
        super.attachBaseContext(LocaleHelper.setLocale(newBase, languageCode));
    }

    /**
     * Phrase templates from the asset loader. Indices 0, 1, 3 and 4 are the ones used here.
     */
    List<String> phrases;
    TextToSpeech tts;
    boolean ttsReady;
    /**
     * Reset to false whenever a new exercise screen starts, then set again by speakExerciseName(…,
     * true).
     */
    boolean readyToCount;

    @Override
    public void onRestTick(int i) {
        // Raw clips are used when the language contains "en" or text to speech is not ready.
        // Otherwise the numbers are spoken through text to speech.
        if (settings.isVoiceOn() && readyToCount && (language.contains("en") || !ttsReady)) {
            // Clips cover multiples of ten from 10 to 60 ("next_10" … "next_60") and the final 3,
            // 2, 1 ("n_3" … "n_1"). Each new clip first releases the previous player, so only one
            // plays at a time.
            if (i > 0 && i < 70) {

                if (i % 10 == 0) {
                    if (countPlayer != null)
                        countPlayer.release();
                    countPlayer = MediaPlayer.create(this, getResources().getIdentifier("next_" + i, "raw", getPackageName()));
                    countPlayer.setLooping(false);
                    countPlayer.start();
                } else if (i == 3 || i == 2 || i == 1) {
                    if (countPlayer != null)
                        countPlayer.release();
                    countPlayer = MediaPlayer.create(this, getResources().getIdentifier("n_" + i, "raw", getPackageName()));
                    countPlayer.setLooping(false);
                    countPlayer.start();
                }
            }
        } else {
            // This branch does not check readyToCount. Multiples of ten are queued after any
            // current speech, while 3, 2, 1 flush it so the last seconds stay on time.
            if (ttsReady && settings.isVoiceOn() && i > 0) {
                if (i % 10 == 0)
                    tts.speak(String.format(phrases.get(0), i), TextToSpeech.QUEUE_ADD, null);
                else if (i == 3 || i == 2 || i == 1)
                    tts.speak(i + "", TextToSpeech.QUEUE_FLUSH, null);
            }
        }

        // With 15 seconds of rest left, phrase 1 announces the next exercise by name and cuts off
        // any countdown speech.
        if (tts != null && settings.isVoiceOn() && ttsReady && i == 15) {
            ExerciseItem currentExercise = plan.exercises.get(currentIndex);
            tts.speak(String.format(phrases.get(1), currentExercise.exercise.name), TextToSpeech.QUEUE_FLUSH, null);
        }

        // Kept so a pause can rebuild the same screen from the remaining count in resumeExercise.
        lastCount = i;
    }

    @Override
    public void onExerciseTick(int i) {

        if (settings.isVoiceOn() && readyToCount && (language.contains("en") || !ttsReady)) {
            if (i < 100 && i > 0) {

                if (i == 3 || i == 2 || i == 1 || (i % 10 == 0)) {
                    {
                        if (countPlayer != null)
                            countPlayer.release();
                        countPlayer = MediaPlayer.create(this, getResources().getIdentifier("n_" + i, "raw", getPackageName()));
                        countPlayer.setLooping(false);
                        countPlayer.start();
                    }
                }
            }
        } else {
            if (settings.isVoiceOn() && ttsReady && i > 0 && readyToCount) {
                if (i % 10 == 0)
                    tts.speak(i + "", TextToSpeech.QUEUE_FLUSH, null);
                else if (i == 3 || i == 2 || i == 1)
                    tts.speak(i + "", TextToSpeech.QUEUE_FLUSH, null);
            }
        }

        lastCount = i;
    }

    void setupAds() {
        // Ads load only when both the ads setting and the splash flag are on. When they don't
        // load, isLoaded stays false and the next/previous buttons act at once.
        if (settings.isShowAds() && settings.isOkSplash()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // Preload the next interstitial once the current one is closed
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Move deferred behind an interstitial: 0 for none, 1 for the previous exercise, 2 for the
     * next. onResume performs it and clears it.
     */
    int pendingAction;

    @Override
    public void advanceExercise() {
        if (countPlayer != null)
            countPlayer.release();

        // Must run before exerciseActive is cleared, because recordExercise skips when the flag is
        // false.
        recordExercise();
        exerciseActive = false;

        if (currentIndex < totalExercises - 1) {
            progressValues.set(currentIndex, 1.0f);
            progressView.setBackgroundDrawable(new ProgressDrawable(totalExercises, currentIndex, progressValues));

            currentIndex++;
            ExerciseItem nextItem = plan.exercises.get(currentIndex);
            // commitAllowingStateLoss lets this run from onResume after an ad without failing if
            // state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                    RestFragment.newInstance(nextItem,
                            "Exercise " + (currentIndex + 1) + " of " + totalExercises,
                            settings.getRestTime()),
                    "Rest").commitAllowingStateLoss();
        } else {
            workoutLog.end = Calendar.getInstance().getTimeInMillis();
            float weight = settings.getCurrentWeight();
            // Calories are scaled by body weight against a 65 kg baseline. For example, 200
            // calories at 78 kg gives 200 × 1.2 = 240.
            float calories = workoutLog.calories * (weight / 65.0f);

            workoutLog.calories = (int) calories;

            database.insertWorkout(new HistoryRecord(workoutLog));

            Intent finishIntent = new Intent(this, CongratulationActivity.class);
            // The finished record is added to the original extras, so the congratulation screen
            // also gets CATEGORY and DAY_OBJECT.
            extras.putParcelable("HISTORY", workoutLog);
            finishIntent.putExtras(extras);
            startActivity(finishIntent);
            finish();
        }
    }

    @Override
    public void onNextPressed() {
        // Shows an ad only when leaving exercises at index 1, 4, 7 and so on. The move itself
        // happens in onResume once the ad is closed.
        if (settings.isShowAds() && interstitialAd != null && interstitialAd.isLoaded() && (currentIndex % 3 == 1)) {
            pendingAction = 2;
            interstitialAd.show();
        } else {
            advanceExercise();
        }
    }

    @Override
    public void onPreviousPressed() {
        // Unlike next, a loaded ad is shown on every back step.
        if (settings.isShowAds() && interstitialAd != null && interstitialAd.isLoaded()) {
            pendingAction = 1;
            interstitialAd.show();
        } else {
            goToPreviousExercise();
        }
    }

    /**
     * Expects currentIndex above zero. It clears the progress of both the abandoned and the target
     * exercise, so the target starts again from its rest.
     */
    void goToPreviousExercise() {
        // The exercise left is not done: a pause now resumes the rest, and a quit does not record
        // it.
        exerciseActive = false;
        progressValues.set(currentIndex, 0.0f);

        currentIndex--;
        progressValues.set(currentIndex, 0.0f);
        progressView.setBackgroundDrawable(new ProgressDrawable(totalExercises, currentIndex, progressValues));
        ExerciseItem prevItem = plan.exercises.get(currentIndex);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                RestFragment.newInstance(prevItem,
                        "Exercise " + (currentIndex + 1) + " of " + totalExercises,
                        settings.getRestTime()),
                "Rest").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        try {
            RestFragment restFrag = (RestFragment) getSupportFragmentManager().findFragmentByTag("Rest");
            if (restFrag != null)
                restFrag.pauseTimer();

            ReadyFragment readyFrag = (ReadyFragment) getSupportFragmentManager().findFragmentByTag("Ready");
            if (readyFrag != null)
                readyFrag.pauseTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        quitDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_quit:
                // Dismissing first fires the dismiss listener, which restarts the timers before
                // the session is saved.
                quitDialog.dismiss();

                // Records the exercise in progress, if any, then saves the partial session with
                // the same weight scaling as a normal finish.
                recordExercise();
                workoutLog.end = Calendar.getInstance().getTimeInMillis();

                float weight = settings.getCurrentWeight();
                float calories = workoutLog.calories * (weight / 65.0f);

                workoutLog.calories = (int) calories;
                database.insertWorkout(new HistoryRecord(workoutLog));

                Intent homeIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back an existing main screen and removes the activities above
                // it.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case R.id.btn_no_quit:
                quitDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Opens the workout history database used when a session is saved.
        database = WorkoutDatabase.getInstance(this, "workout.db");

        // Resets the shared flags before setupWorkout, which starts the first rest screen and the
        // TTS callback that read them.
        currentIndex = 0;
        exerciseActive = false;
        pendingAction = 0;
        ttsReady = false;
        readyToCount = false;

        setupWorkout();
        // The order matters: setupWorkout creates settings, category and interstitialAd, which the
        // next two calls use.
        createHistoryRecord();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        // Text to speech is stopped and shut down here. The music player is released in onPause
        // instead.
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (countPlayer != null)
            countPlayer.release();
    }

    int lastCount;

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("HAHA", getClass().getName() + " onPause");

        pauseStartTime = Calendar.getInstance().getTimeInMillis();
        if (musicPlayer != null)
            musicPlayer.release();

        // Stops here when the index is past the last exercise, before plan.exercises is read.
        if (currentIndex >= totalExercises) return;

        ExerciseItem currentItem = plan.exercises.get(currentIndex);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                PauseFragment.newInstance(currentItem, "Exercise " + (currentIndex + 1) + " of " + totalExercises),
                "Pause").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWorkoutMusic();

        if (pendingAction == 1) {
            pendingAction = 0;
            goToPreviousExercise();
        } else if (pendingAction == 2) {
            pendingAction = 0;
            advanceExercise();
        }
    }

    @Override
    public void pauseWorkout() {
        onPause();
    }

    @Override
    public void quitWorkout() {
        onBackPressed();
    }

    @Override
    public void startWorkoutMusic() {
        if (settings.isMusicOn()) {
            if (musicPlayer != null)
                musicPlayer.release();
            musicPlayer = MediaPlayer.create(this, R.raw.workout);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } else {
            if (musicPlayer != null)
                musicPlayer.release();
        }
    }

    @Override
    public void stopCountdownVoice() {
        if (!settings.isVoiceOn() && countPlayer != null)
            countPlayer.release();
    }

    @Override
    public void showExerciseDetail() {
        try {
            ReadyFragment readyFrag = (ReadyFragment) getSupportFragmentManager().findFragmentByTag("Ready");
            if (readyFrag != null)
                readyFrag.pauseTimer();

            Exercise2 detailEx = plan.exercises.get(currentIndex).exercise;
            View detail_view = LayoutInflater.from(this).inflate(R.layout.dialog_exercise_workout_detail, null);
            final VideoView videoView = (VideoView) detail_view.findViewById(R.id.videoView);
            final TextView txtDesc = (TextView) detail_view.findViewById(R.id.txt_description);

            ((TextView) detail_view.findViewById(R.id.txt_exercise_name)).setText(detailEx.name);

            StringBuilder desc = new StringBuilder();

            // Each description line becomes "-" + line + newline, for example "-Keep your back
            // straight\n".
            for (String point : detailEx.descriptions) {
                desc.append("-").append(point).append("\n");
            }

            // Exercise videos are raw resources named "v" followed by video.
            int id = getResources().getIdentifier("v" + detailEx.video, "raw", getPackageName());

            // An android.resource URI with the numeric resource id, which VideoView can play
            // directly.
            String path = "android.resource://" + getPackageName() + "/" + id;

            txtDesc.setText(desc.toString());
            videoView.setVideoURI(Uri.parse(path));

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The player is only available once prepared, so looping is set here rather
                    // than before start.
                    mediaPlayer.setLooping(true);
                }
            });

            videoView.start();

            detail_view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                }
            });

            detailDialog.setContentView(detail_view);
            detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (readyFrag != null)
                        readyFrag.resumeTimer();
                }
            });

            detailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestFinished() {
        if (countPlayer != null)
            countPlayer.release();

        exerciseActive = true;
        exerciseStartTime = Calendar.getInstance().getTimeInMillis();
        pausedDuration = 0;
        readyToCount = false;

        ExerciseItem nextItem = plan.exercises.get(currentIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                ReadyFragment.newInstance(nextItem, nextItem.count,
                        currentIndex, plan.exercises.size()), "Ready").commit();
    }

    @Override
    public void resumeExercise() {
        resumeTime = Calendar.getInstance().getTimeInMillis();

        if (settings.isMusicOn()) {
            if (musicPlayer != null)
                musicPlayer.release();

            musicPlayer = MediaPlayer.create(this, R.raw.workout);
            musicPlayer.setVolume(30, 30);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }

        ExerciseItem currentItem = plan.exercises.get(currentIndex);
        FragmentTransaction transaction;

        if (exerciseActive) {
            // Adds only pauses taken during an exercise. For example, paused at 10,000 and resumed
            // at 16,500 adds 6,500 ms, which recordExercise later subtracts.
            pausedDuration += resumeTime - pauseStartTime;
            transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                    ReadyFragment.newInstance(currentItem, lastCount, currentIndex, plan.exercises.size()),
                    "Ready");
        } else {
            // A paused rest resumes with the remaining seconds as its new rest time, rather than
            // the full configured rest.
            transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_workouts,
                    RestFragment.newInstance(currentItem,
                            "Exercise " + (currentIndex + 1) + " of " + totalExercises, lastCount),
                    "Rest");
        }

        transaction.commit();
    }
}
