/*
 * Active-exercise screen. It loops the exercise video and shows the name and count. A unit
 * containing "s" marks a timed exercise, and so does auto-next being on for a rep exercise; either
 * way a CountDownTimer drives an arc and a bottom progress bar and reports whole-second ticks and
 * the elapsed fraction to the host. Otherwise the user taps done. remainingSeconds, maxSeconds and
 * initTime are shared by startTimer, the add-time button, pause/resume and the auto-next switch,
 * so they must be set before startTimer runs. onCreate must precede bindViews because bindViews
 * reads settings and the position arguments. Navigation, voice and music buttons update settings
 * and delegate to ReadyListener, and onDetach cancels both timers.
 */
package com.altevan.fitness.homeworkout.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.ui.CustomVideoView;
import com.github.lzyzsd.circleprogress.ArcProgress;

public class ReadyFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String ARG_EXERCISE = "ARG_EXERCISE";
    private static final String ARG_INIT_TIME = "ARG_INIT_TIME";
    private ArcProgress arcProgress;
    CustomVideoView videoView;
    private ProgressBar bottomProgress;
    private TextView exerciseNameText;
    private TextView controlCountText;
    ImageView musicButton;
    ImageView speakerButton;
    ImageView doneButton;
    Switch autoNextSwitch;
    ImageView previousButton;
    ImageView nextButton;
    ImageView pauseButton;
    LinearLayout timeControlLayout;

    /**
     * timer drives the exercise and its progress bars. countdownTimer is a separate 8-second run
     * that only raises speakExerciseName.
     */
    CountDownTimer timer;
    CountDownTimer countdownTimer;

    /**
     * Last whole second seen by the 8-second countdown, used to act once per second.
     */
    private int countdownSeconds;
    /**
     * Whole seconds left in the running exercise timer. resumeTimer and the add-time button
     * restart from it.
     */
    private int remainingSeconds;
    private int progress;
    private int totalExercises;
    /**
     * Length of the full run in seconds, used as the maximum for both progress bars and the
     * percentage.
     */
    private int maxSeconds;
    private ReadyListener listener;
    ExerciseItem exercise;
    AppPreferences settings;
    /**
     * Starting run length from the arguments. For rep exercises with auto-next it is replaced by
     * count times tempo, with a floor of 20.
     */
    private int initTime;

    /**
     * progress is the exercise's position in the workout (0 = first, totalExercises - 1 = last).
     * The literal keys must match those read in onCreate().
     */
    public static ReadyFragment newInstance(ExerciseItem exercise, int time, int progress, int totalExercise) {
        ReadyFragment fragment = new ReadyFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXERCISE, exercise);
        args.putInt(ARG_INIT_TIME, time);
        args.putInt("progress", progress);
        args.putInt("totalExercise", totalExercise);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nulling the reference makes repeated calls no-ops.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Relies on settings, progress and totalExercises already being set in onCreate().
     */
    private void bindViews(View view) {
        videoView = (CustomVideoView) view.findViewById(R.id.video_excersie);
        autoNextSwitch = (Switch) view.findViewById(R.id.auto_next);
        bottomProgress = (ProgressBar) view.findViewById(R.id.progress_bottom);
        arcProgress = (ArcProgress) view.findViewById(R.id.arc_progress);
        exerciseNameText = (TextView) view.findViewById(R.id.txt_exercise_name);
        controlCountText = (TextView) view.findViewById(R.id.txt_control_count);
        timeControlLayout = (LinearLayout) view.findViewById(R.id.layout_time_control);
        doneButton = (ImageView) view.findViewById(R.id.img_done);
        nextButton = (ImageView) view.findViewById(R.id.img_next);
        previousButton = (ImageView) view.findViewById(R.id.img_previous);
        pauseButton = (ImageView) view.findViewById(R.id.img_pause);
        musicButton = (ImageView) view.findViewById(R.id.img_music);
        speakerButton = (ImageView) view.findViewById(R.id.img_speaker);

        autoNextSwitch.setOnCheckedChangeListener(this);
        pauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        view.findViewById(R.id.img_info).setOnClickListener(this);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.txt_skip).setOnClickListener(this);
        view.findViewById(R.id.txt_add_time).setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        // The listener is already attached, so this fires onCheckedChanged when the stored value
        // differs from the switch's layout state. For a rep exercise that can start a timer, which
        // startTimer in onViewCreated then cancels and replaces.
        autoNextSwitch.setChecked(settings.isAutoNext());

        // Position 0 disables previous, the last position disables next, and any middle position
        // enables both. A disabled button is drawn at 0.3 alpha.
        if (progress == 0) {
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.3f);
        } else if (progress > 0 && progress < totalExercises - 1) {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.0f);
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        } else if (progress == totalExercises - 1) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.3f);
        }

        if (settings.isVoiceOn()) {
            speakerButton.setImageResource(R.mipmap.ic_speak_on);
        } else {
            speakerButton.setImageResource(R.mipmap.ic_speak_off);
        }
        if (settings.isMusicOn()) {
            musicButton.setImageResource(R.mipmap.ic_music_on);
        } else {
            musicButton.setImageResource(R.mipmap.ic_music_off);
        }
    }

    /**
     * Raises speakExerciseName("", true) once, when the whole seconds left reach 3. For 8 seconds that
     * is about 5 s after start. onFinish does nothing.
     */
    private void startCountdown(int seconds) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownSeconds = 0;
        countdownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Acts only when the whole-second value changes, so the check for 3 runs once even
                // if several ticks land in the same second.
                if (countdownSeconds != (int) millisUntilFinished / 1000) {
                    countdownSeconds = (int) (millisUntilFinished / 1000);
                    if (countdownSeconds == 3 && listener != null) {
                        listener.speakExerciseName("", true);
                    }
                }
            }
        };
        countdownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ready, container, false);
        bindViews(view);
        return view;
    }

    public void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReadyListener) {
            listener = (ReadyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            exercise = getArguments().getParcelable(ARG_EXERCISE);
            initTime = getArguments().getInt(ARG_INIT_TIME);
            progress = getArguments().getInt("progress");
            totalExercises = getArguments().getInt("totalExercise");
        }
        settings = new AppPreferences(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int videoResId = getContext().getResources()
                .getIdentifier("v" + exercise.exercise.video,
                        "raw", getContext().getPackageName());
        String videoFile = "android.resource://" + getContext().getPackageName() + "/" + videoResId;
        Uri uri = Uri.parse(videoFile);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();
        // The name is rendered black and the "x count unit" part blue, via Html.fromHtml.
        String title = " <font color='black'>" + exercise.exercise.name + "</font> <font color='blue'>x" + exercise.count + exercise.exercise.unit + "</font>";
        exerciseNameText.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
        // Both start at the count. For timed exercises the count is the number of seconds.
        remainingSeconds = exercise.count;
        maxSeconds = exercise.count;
        controlCountText.setText("x " + exercise.count);
        // Timed exercises start from initTime as passed by the host, not from the count.
        if (exercise.exercise.unit.contains("s")) {
            doneButton.setVisibility(View.INVISIBLE);
            controlCountText.setVisibility(View.GONE);
            timeControlLayout.setVisibility(View.VISIBLE);
            startTimer(initTime);
        } else {
            if (!settings.isAutoNext()) {
                doneButton.setVisibility(View.VISIBLE);
                controlCountText.setVisibility(View.VISIBLE);
                timeControlLayout.setVisibility(View.GONE);
            } else {
                doneButton.setVisibility(View.INVISIBLE);
                controlCountText.setVisibility(View.GONE);
                timeControlLayout.setVisibility(View.VISIBLE);
                // tempo is the exercise time divided by 1000 and is used as seconds per rep.
                float tempo = exercise.exercise.time / 1000;
                maxSeconds = (int) (remainingSeconds * tempo);
                // Rescales initTime only when it matches the rep count. For example, count 12 with
                // tempo 2 gives maxSeconds 24, and initTime 12 becomes 24. Count 8 with tempo 2
                // gives 16, which is raised to the 20-second floor. Any other initTime is kept as
                // passed.
                if (initTime * tempo == maxSeconds) {
                    initTime = (int) (initTime * tempo);
                    initTime = initTime < 20 ? 20 : initTime;
                }
                maxSeconds = initTime;
                startTimer(initTime);
            }
        }
        // Runs for every exercise kind. speakExerciseName(.., false) marks the start, and true comes at
        // 3 s left.
        startCountdown(8);
        if (listener != null) {
            listener.speakExerciseName("", false);
        }
    }

    /**
     * Cancels but keeps remainingSeconds, so resumeTimer restarts from the last whole second. The
     * 8-second countdown is not touched.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A rep exercise without auto-next has no timer, so nothing is restarted.
     */
    public void resumeTimer() {
        if (exercise.exercise.unit.contains("s")) {
            startTimer(remainingSeconds);
        } else if (settings.isAutoNext()) {
            startTimer(remainingSeconds);
        }
    }

    /**
     * Both timers are cancelled before notifying, so no tick arrives after advanceExercise.
     */
    public void finishExercise() {
        cancelCountdown();
        cancelTimer();
        if (listener != null) {
            listener.advanceExercise();
        }
    }

    public void startTimer(int seconds) {
        cancelTimer();
        // Reads maxSeconds, so callers must update it first. The bottom bar works in milliseconds
        // and starts at the seconds already elapsed.
        arcProgress.setMax(maxSeconds);
        arcProgress.setSuffixText("");
        bottomProgress.setMax(maxSeconds * 1000);
        bottomProgress.setProgress((maxSeconds - remainingSeconds) * 1000);
        // The 10 ms interval lets the bottom bar move smoothly. The arc and the host callbacks
        // update only on whole-second changes.
        timer = new CountDownTimer(seconds * 1000, 10) {

            public void onFinish() {
                // Sets both bars to their end state, then ends the exercise, which cancels timers
                // and calls advanceExercise.
                remainingSeconds = 0;
                arcProgress.setProgress(0);
                bottomProgress.setProgress(maxSeconds * 1000);
                finishExercise();
            }

            public void onTick(long millisUntilFinished) {

                // For example, in a 24 s run a tick at 23995 ms gives 23, the arc shows 23, and
                // the reported fraction is (24 - 23) / 24, about 0.042.
                if (remainingSeconds != (int) millisUntilFinished / 1000) {
                    remainingSeconds = (int) millisUntilFinished / 1000;
                    arcProgress.setProgress(remainingSeconds);
                    notifyTick(remainingSeconds);
                    // Float division, so a maxSeconds of 0 gives NaN or infinity rather than an
                    // exception.
                    float percent = (float) (maxSeconds - remainingSeconds) / (float) maxSeconds;
                    notifyProgress(percent);
                }
                // Elapsed milliseconds measured against maxSeconds.
                bottomProgress.setProgress((int) (maxSeconds * 1000 - millisUntilFinished));
            }
        };
        timer.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both timers stop so that no tick or speech callback runs after the host is gone.
        cancelCountdown();
        cancelTimer();
        listener = null;
    }

    public void notifyTick(int seconds) {
        if (listener != null) {
            listener.onExerciseTick(seconds);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved for every exercise, but only rep exercises change the screen here.
        settings.setAutoNext(isChecked);
        if (!exercise.exercise.unit.contains("s")) {
            if (isChecked) {
                controlCountText.setVisibility(View.GONE);
                timeControlLayout.setVisibility(View.VISIBLE);
                float tempo = exercise.exercise.time / 1000;
                // Switching on restarts a full run of count times tempo seconds, floored at 20,
                // e.g. 10 reps at tempo 3 gives 30.
                initTime = (int) (exercise.count * tempo);
                initTime = initTime < 20 ? 20 : initTime;
                maxSeconds = initTime;
                startTimer(initTime);
                doneButton.setVisibility(View.INVISIBLE);
            } else {
                // Switching off stops the timer and empties the bottom bar, leaving the done
                // button to finish the exercise.
                cancelTimer();
                bottomProgress.setProgress(0);
                doneButton.setVisibility(View.VISIBLE);
                controlCountText.setVisibility(View.VISIBLE);
                timeControlLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                if (listener != null) {
                    listener.quitWorkout();
                }
                break;
            case R.id.img_done:
                finishExercise();
                break;
            case R.id.img_info:
                if (listener != null) {
                    listener.showExerciseDetail();
                }
                break;
            case R.id.txt_add_time:
                cancelTimer();
                // Adds 15 s to all three values so the percentage stays consistent, e.g. 10 s left
                // of 30 becomes 25 left of 45.
                initTime = initTime + 15;
                remainingSeconds = remainingSeconds + 15;
                maxSeconds = maxSeconds + 15;
                startTimer(remainingSeconds);
                break;
            case R.id.img_music:
                // Flips the stored setting and its icon. startWorkoutMusic is called in both
                // directions.
                if (settings.isMusicOn()) {
                    musicButton.setImageResource(R.mipmap.ic_music_off);
                    settings.setMusicOn(false);
                } else {
                    musicButton.setImageResource(R.mipmap.ic_music_on);
                    settings.setMusicOn(true);
                }
                if (listener != null) {
                    listener.startWorkoutMusic();
                }
                break;
            case R.id.img_next:
                // Both timers are cancelled before the host moves on, so no tick reaches the next
                // exercise.
                cancelTimer();
                cancelCountdown();
                if (listener != null) {
                    listener.onNextPressed();
                }
                break;
            case R.id.img_pause:
                // Only notifies the host. The timer is stopped through the public pauseTimer
                // method.
                if (listener != null) {
                    listener.pauseWorkout();
                }
                break;
            case R.id.img_previous:
                cancelCountdown();
                cancelTimer();
                if (listener != null) {
                    listener.onPreviousPressed();
                }
                break;
            case R.id.img_speaker:
                // Flips the stored voice setting and its icon. stopCountdownVoice is called in
                // both directions.
                if (settings.isVoiceOn()) {
                    speakerButton.setImageResource(R.mipmap.ic_speak_off);
                    settings.setVoiceOn(false);
                } else {
                    speakerButton.setImageResource(R.mipmap.ic_speak_on);
                    settings.setVoiceOn(true);
                }
                if (listener != null) {
                    listener.stopCountdownVoice();
                }
                break;
            case R.id.txt_skip:
                // Skip behaves like done: it cancels both timers and advances.
                finishExercise();
                break;


        }
    }

    /**
     * onExerciseTick receives whole seconds left, onProgress the elapsed fraction, and speakExerciseName true at
     * 3 s left in the countdown and false at its start.
     */
    public interface ReadyListener {

        void onExerciseTick(int remainingSeconds);

        void advanceExercise();

        void speakExerciseName(String message, boolean isCountdown);

        void onProgress(float progress);

        void pauseWorkout();

        void onPreviousPressed();

        void onNextPressed();

        void quitWorkout();

        void stopCountdownVoice();

        void startWorkoutMusic();

        void showExerciseDetail();
    }
}
