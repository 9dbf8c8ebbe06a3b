/*
 * Marks reminders inactive in the database, one per intent, while running as a foreground
 * IntentService. onCreate repeats BootService's setup: the same channel id, notification id 2 and
 * a content intent that opens MainActivity. onHandleIntent then reads the reminder id from the
 * intent on the worker thread and stores 0 as that reminder's active value.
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

import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;

/**
 * Sets the active value of one reminder, named by the ID_ONE_TIME extra, to 0 for each intent, and
 * stops itself once no intent is left.
 */
public class ReminderChangeService extends IntentService {

    public ReminderChangeService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("reminder_change");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26, so this block runs only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
        // Request code 1 and flags 0 are the same values BootService uses.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, 0);
        // Runs in onCreate, before any intent is handled.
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
        // A null intent does nothing. The service is not stopped from here, so intents still
        // queued are handled too.
        if (intent != null) {
            // If the extra is missing, id falls back to 0, and the update is still made for id 0.
            int id = intent.getIntExtra("ID_ONE_TIME", 0);
            // The instance is looked up on each intent, with the same file name BootService uses.
            WorkoutDatabase database = WorkoutDatabase.getInstance(getBaseContext(), "workout.db");
            database.updateReminderActive(id, 0);
        }
    }

}
