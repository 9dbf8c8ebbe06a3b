/*
 * Pause screen for an exercise. It loops the exercise video, shows the exercise name with its
 * count and unit plus a progress string, and can show a banner ad. newInstance stores the
 * arguments, onCreate reads them back and creates settings, onCreateView binds views, and
 * onViewCreated fills them in. The play button is the only way back: it calls
 * PauseListener.resumeExercise on the host, and onAttach throws if the host lacks that interface.
 */
package com.altevan.fitness.homeworkout.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.ui.CustomVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PauseFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_EXERCISE = "ARG_EXERCISE";
    private static final String ARG_PROGRESS = "ARG_PROGRESS";
    CustomVideoView videoView;
    TextView exerciseNameText;
    TextView countText;
    ImageView playButton;
    ExerciseItem exercise;
    private String progress;
    AppPreferences settings;
    AdView adView;
    private PauseListener listener;

    /**
     * The exercise and progress text travel in the arguments Bundle and are read back in onCreate().
     */
    public static PauseFragment newInstance(ExerciseItem exercise, String progress) {
        PauseFragment fragment = new PauseFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXERCISE, exercise);
        args.putString(ARG_PROGRESS, progress);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View itemView) {
        videoView = (CustomVideoView) itemView.findViewById(R.id.exercise_video);
        exerciseNameText = (TextView) itemView.findViewById(R.id.txt_exercise_name);
        countText = (TextView) itemView.findViewById(R.id.txt_count_pre);
        playButton = (ImageView) itemView.findViewById(R.id.img_play);
        // Resuming is delegated entirely to the host. The fragment itself holds no timer.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener();
            }
        });
        // Looked up here but configured in setupAds, which runs after settings exists.
        adView = (AdView) itemView.findViewById(R.id.adView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pause, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PauseListener) {
            listener = (PauseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // newInstance always sets both keys, so on that path both fields are filled.
            exercise = getArguments().getParcelable(ARG_EXERCISE);
            progress = getArguments().getString(ARG_PROGRESS);
        }
        settings = new AppPreferences(getContext());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The raw resource name is "v" plus the exercise's video, e.g. video 12 looks up "v12".
        // getIdentifier returns 0 when no such resource exists.
        int videoResId = getResources()
                .getIdentifier("v" + exercise.exercise.video,
                        "raw", getContext().getPackageName());
        String videoFile = "android.resource://" + getContext().getPackageName() + "/" + videoResId;
        Uri uri = Uri.parse(videoFile);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, so the clip repeats for as long as the
                // pause screen is shown.
                mp.setLooping(true);
            }
        });
        videoView.start();

        // Name, then " x ", then the count joined directly to the unit, e.g. count 15 with unit
        // "s" gives "... x 15s".
        exerciseNameText.setText(exercise.exercise.name + " x " + exercise.count + exercise.exercise.unit);
        // The progress string is shown exactly as the caller passed it.
        countText.setText(progress);
        setupAds();
    }

    void setupAds() {
        // Hidden first so the banner only shows after an ad actually loads. It stays hidden if
        // either isShowAds or isOkSplash is false.
        adView.setVisibility(View.GONE);
        if (!settings.isShowAds() || !settings.isOkSplash()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd. onAdLoaded is the only place that makes the view
        // visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The play button routes here. The listener is null once onDetach() has run.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.resumeExercise();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a play tap after detaching does nothing.
        listener = null;
    }

    public interface PauseListener {
        void resumeExercise();
    }
}
