/*
 * A rest countdown shown between exercises. newInstance packs an exercise, a progress label and a
 * start time in seconds into arguments, and onCreate reads them back. onViewCreated loops the
 * exercise video, fills the labels and starts a CountDownTimer. Each change of whole second
 * updates the circle and goes to the host through Listener; reaching zero or pressing skip reports
 * onRestFinished. remainingSeconds is shared by the timer, pauseTimer/resetTimer and the add-time
 * button, so a restart resumes from the last whole second seen.
 */
package com.altevan.fitness.homeworkout.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.ui.CustomVideoView;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RestFragment extends Fragment implements View.OnClickListener {

    private String progressText;

    ExerciseItem exercise;
    int initTime;

    CustomVideoView videoView;
    CircleProgress progressCircle;
    TextView addTimeText;
    TextView skipText;
    TextView exerciseNameText;
    TextView countText;
    AdView adView;
    AppPreferences adPolicy;

    CountDownTimer timer;

    int remainingSeconds;

    public RestFragment() {
    }

    /**
     * Values travel in the arguments Bundle so a fragment the system recreates gets the same
     * exercise, label and time; onCreate reads them under the same three keys.
     */
    public static RestFragment newInstance(ExerciseItem exercise,String progressText,int initTime) {
        RestFragment fragment = new RestFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_EXERCISE", exercise);
        args.putString("ARG_PROGRESS", progressText);
        args.putInt("ARG_INIT_TIME", initTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no countdown exists; clearing the field lets later checks see that none is
     * running.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fills every view field and registers this fragment for the add-time and skip clicks;
     * onViewCreated relies on these fields being set.
     */
    private void bindViews(View view) {
        videoView = view.findViewById(R.id.exercise_video);
        progressCircle = view.findViewById(R.id.circle_progress);
        addTimeText = view.findViewById(R.id.txt_add_time);
        skipText = view.findViewById(R.id.txt_skip);
        exerciseNameText = view.findViewById(R.id.txt_exercise_name);
        countText = view.findViewById(R.id.txt_count_pre);
        skipText.setOnClickListener(this);
        addTimeText.setOnClickListener(this);
        adView = view.findViewById(R.id.adView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rest, container, false);
        bindViews(view);
        return view;
    }

    /**
     * listener is null after onDetach, so late calls are dropped.
     */
    public void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exercise = getArguments().getParcelable("ARG_EXERCISE");
            progressText = getArguments().getString("ARG_PROGRESS");
            initTime = getArguments().getInt("ARG_INIT_TIME");
        }

        // onCreate runs after onAttach, so getContext() has a context here.
        adPolicy = new AppPreferences(getContext());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The video is looked up as a raw resource named "v" plus the exercise's video, e.g. video
        // 12 gives "v12". If no such resource exists, getIdentifier returns 0.
        int id = getContext().getResources().getIdentifier("v" + exercise.exercise.video, "raw", getContext().getPackageName());
        String path = "android.resource://" + getContext().getPackageName() + "/" + id;
        videoView.setVideoURI(Uri.parse(path));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the video playing for the whole rest, however long the countdown
                // runs.
                mp.setLooping(true);
            }
        });
        videoView.start();
        // Builds text such as a name, " x ", then the count followed directly by the unit, e.g.
        // "Squats x 10" plus the unit.
        exerciseNameText.setText(exercise.exercise.name + " x " + exercise.count + exercise.exercise.unit);
        countText.setText(progressText);
        notifyProgress(0);
        // remainingSeconds must be set before startTimer, because startTimer draws the circle from
        // this field and not from its argument.
        remainingSeconds = initTime;
        startTimer(initTime);
        setupAds();
    }

    public void notifyFinish() {
        if (listener != null) {
            listener.onRestFinished();
        }
    }

    /**
     * The ad stays hidden until it loads, and is only requested when both preference checks pass.
     */
    void setupAds() {
        adView.setVisibility(View.GONE);
        if (adPolicy.isShowAds() && adPolicy.isOkSplash()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Cancels without changing remainingSeconds, so resetTimer restarts from the last whole second
     * shown.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void resetTimer() {
        startTimer(remainingSeconds);
    }


    /**
     * The circle's max is initTime and its progress is remainingSeconds, so it shows the part of
     * the rest that is left. Any running timer is cancelled first, so two countdowns never report
     * at once.
     */
    void startTimer(int seconds) {
        progressCircle.setMax(initTime);
        progressCircle.setProgress(remainingSeconds);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 29600 ms left gives 29. The listener is only
                // told when the whole second changes, so each second is reported once.
                if (remainingSeconds != (int) (millisUntilFinished / 1000)) {
                    remainingSeconds = (int) (millisUntilFinished / 1000);
                    progressCircle.setProgress(remainingSeconds);
                    notifyTick(remainingSeconds);
                }
            }

            @Override
            public void onFinish() {
                // The circle is emptied here before the host is told the rest is over.
                progressCircle.setProgress(0);
                notifyFinish();
            }
        };
        timer.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The countdown stops with the screen, and with listener cleared the notify methods do
        // nothing.
        cancelTimer();
        listener = null;
    }

    public void notifyTick(int timeSeconds) {
        if (listener != null) {
            listener.onRestTick(timeSeconds);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add_time:
                // initTime grows with remainingSeconds so the circle's max grows too. For example,
                // 20 s left of 30 becomes 35 s left of 45, and startTimer replaces the running
                // countdown.
                initTime += 15;
                remainingSeconds += 15;
                startTimer(remainingSeconds);
                break;
            case R.id.txt_skip:
                // The timer is cancelled before finishing, so its onFinish cannot report a second
                // end later.
                cancelTimer();
                notifyFinish();
                break;
        }
    }

    private Listener listener;

    /**
     * Host callbacks: onProgress(0) once when the view is set up, onRestTick for each new whole
     * second, and onRestFinished at zero or on skip.
     */
    public interface Listener {
        void onProgress(float progress);

        void onRestTick(int remainingSeconds);

        void onRestFinished();
    }
}
