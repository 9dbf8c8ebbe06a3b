/*
 * Re-arms alarms for the reminders stored in the workout database while running as a foreground
 * IntentService. onCreate creates a notification channel on Android O and later, then posts an
 * ongoing notification that opens MainActivity, which keeps the service in the foreground while it
 * works. onHandleIntent runs on the worker thread: it loads the database, passes each reminder to
 * scheduleAlarms, and then stops the service.
 */
package com.altevan.fitness.homeworkout.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.receiver.AlarmManagerBroadcastReceiver;

import java.util.List;

public class BootService extends IntentService {

    /**
     * Set only in onHandleIntent, so it stays null until the first intent is handled.
     */
    WorkoutDatabase database;

    public BootService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("BootService");
    }

    /**
     * Reminders are handled in list order, and an empty list schedules nothing.
     */
    private void scheduleAlarms(List<Reminder> reminders) {
        for (Reminder reminder : reminders) {
            // Only reminders whose enabled equals 1 get an alarm. Any other value is skipped.
            if (reminder.enabled == 1) {
                AlarmManagerBroadcastReceiver.scheduleAlarms(getBaseContext(), reminder);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel exists only from API 26, so older devices skip this block and the
        // builder's channel id has no effect there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("com.altevan.fitness.homeworkout,service",
                    "Reminder Info",
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 1 and flags 0 are the same values ReminderChangeService uses for its own
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, 0);
        // Notification id 2 and this channel id are the same values ReminderChangeService uses.
        startForeground(2,
                new NotificationCompat.Builder(this, "com.altevan.fitness.homeworkout,service")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_home_workout)
                        .setContentTitle("Time to Workout!")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentIntent(pIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .build());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("HAHA", "restart alarm");
        // The instance is fetched on every intent, with the file name "workout.db".
        database = WorkoutDatabase.getInstance(getBaseContext(), "workout.db");
        // reset all alarms
        scheduleAlarms(database.getReminders());
        // An explicit intent for this class ends the service once the alarms are scheduled.
        Intent intent_stop = new Intent(this, BootService.class);
        stopService(intent_stop);
    }
}
