package com.altevan.fitness.homeworkout.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.receiver.AlarmManagerBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for a daily workout reminder time. OK stores an enabled reminder for all seven days,
 * schedules it and marks the reminder as selected, so the dialog is not offered again.
 */
public class SelectDialog extends DialogFragment implements View.OnClickListener {
    TimePicker timePicker;
    Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_reminder, container, false);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker_reminder);
        // Reminder times are 24-hour "HH:mm", as in the reminder screen.
        timePicker.setIs24HourView(true);
        okButton = (Button) view.findViewById(R.id.btn_select_ok);
        okButton.setOnClickListener(this);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        Context context = getContext();
        Calendar cal = Calendar.getInstance();
        // getCurrentHour/getCurrentMinute, since getHour/getMinute need API 23.
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        Reminder reminder = new Reminder();
        reminder.time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
        // Bit d stands for weekday d + 1, so 0b01111111 is every day.
        reminder.days = 0b01111111;
        reminder.enabled = 1;
        reminder.id = WorkoutDatabase.getInstance(context, "workout.db").insertReminder(reminder);
        AlarmManagerBroadcastReceiver.scheduleAlarms(context, reminder);
        new AppPreferences(context).setSelectedReminder(true);
        dismiss();
    }
}
