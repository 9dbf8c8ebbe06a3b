/*
 * newInstance puts the list and start index into the fragment arguments, and onCreate reads them
 * back. onCreateView binds the views and calls showExercise, which fills in the item at position
 * and enables the buttons by bounds. Each button click only moves position by one and shows the
 * exercise again.
 */
package com.altevan.fitness.homeworkout.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.model.Exercise2;
import com.altevan.fitness.homeworkout.model.ExerciseItem;

import java.util.ArrayList;

/**
 * Shows one exercise of a list (name, looping video, descriptions), with Previous and Next to move
 * through the list.
 */
public class ExerciseDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_EXERCISES = "ARG_EXERCISES";
    private static final String ARG_POSITION = "ARG_POSITION";

    /**
     * The parcelled list from the arguments. position indexes into it and is kept within 0 to size
     * - 1 by the button states.
     */
    ArrayList<ExerciseItem> exercises;
    int position;
    TextView nameText;
    TextView descriptionText;
    CustomVideoView videoView;
    Button previousButton;
    Button nextButton;

    /**
     * The list must be non-empty and position must be in range, because showExercise calls
     * exercises.get(position) directly.
     */
    public static ExerciseDialog newInstance(ArrayList<ExerciseItem> exercises, int position) {
        ExerciseDialog dialog = new ExerciseDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_EXERCISES, exercises);
        args.putInt(ARG_POSITION, position);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        exercises = getArguments().getParcelableArrayList(ARG_EXERCISES);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exercise_info, container, false);
        nameText = (TextView) view.findViewById(R.id.txt_exercise_info_name);
        descriptionText = (TextView) view.findViewById(R.id.txt_exercise_info_description);
        videoView = (CustomVideoView) view.findViewById(R.id.video_exercise_info);
        previousButton = (Button) view.findViewById(R.id.btn_exercise_previous);
        nextButton = (Button) view.findViewById(R.id.btn_exercise_next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The video loops until another exercise is shown or the dialog closes.
                mediaPlayer.setLooping(true);
            }
        });
        showExercise();
        return view;
    }

    void showExercise() {
        ExerciseItem item = exercises.get(position);
        Exercise2 exercise = item.exercise;
        nameText.setText(exercise.name);
        StringBuilder desc = new StringBuilder();
        // Each description becomes "-text" plus a newline, so two points give "-a\n-b\n" with a
        // trailing newline.
        for (String point : exercise.descriptions) {
            desc.append("-").append(point).append("\n");
        }
        descriptionText.setText(desc.toString());
        // Exercise videos are raw resources named "v" followed by the exercise's video.
        int id = getResources().getIdentifier("v" + exercise.video, "raw", getContext().getPackageName());
        // Playback starts immediately. Looping is switched on only once the player reports it is
        // prepared.
        videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + id));
        videoView.start();
        // With three exercises at position 2, Previous is enabled and Next is disabled because 2 <
        // 2 is false. This keeps the clicks below inside the list.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < exercises.size() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exercise_previous:
                // These steps rely on the disabled buttons and do no range check of their own.
                position--;
                showExercise();
                break;
            case R.id.btn_exercise_next:
                position++;
                showExercise();
                break;
        }
    }
}
