/*
 * A framework DialogFragment, unlike the support one in ExerciseDialog, so it is shown through the
 * framework fragment manager. Send builds a mail intent with the typed text as the body, offers it
 * through a chooser, and closes the dialog.
 */
package com.altevan.fitness.homeworkout.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.altevan.fitness.homeworkout.R;

/**
 * Lets the user write feedback and sends it by mail, to the address and with the subject that
 * SettingsFragment.sendFeedback uses.
 */
public class FeedbackDialog extends DialogFragment implements View.OnClickListener {
    EditText feedbackText;
    Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        feedbackText = (EditText) view.findViewById(R.id.edt_feedback);
        sendButton = (Button) view.findViewById(R.id.btn_send_feedback);
        sendButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // ACTION_SENDTO with mailto data limits the chooser to mail apps. Empty text is sent as it
        // is.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto: feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback] Home Workout");
        intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
        startActivity(Intent.createChooser(intent, "Send Email"));
        // The dialog closes right after the chooser starts, whether or not a mail is actually
        // sent.
        dismiss();
    }
}
