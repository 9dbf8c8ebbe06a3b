/*
 * Schedules, cancels and handles reminder alarms. scheduleAlarms parses the time as "HH:mm". When
 * days is 0 it sets one alarm at the next occurrence; otherwise it sets a weekly repeating alarm
 * for each set weekday bit. Request codes are id*10+d, so cancelAlarms can rebuild matching
 * PendingIntents to cancel them. When an alarm fires, onReceive holds a wake lock, starts
 * ReminderChangeService with the id for one-time alarms, and posts a notification that opens
 * MainActivity.
 */
package com.altevan.fitness.homeworkout.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.service.ReminderChangeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    // Returns bit "location" of n; bit d of a reminder's days stands for weekday d + 1
    public static int getBit(int n, int location) {
        // For example, n = 5 (binary 101) gives 1 at locations 0 and 2 and 0 at location 1.
        return (n >> location) & 1;
    }

    public static void cancelAlarms(Context context, Reminder model) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // PendingIntent matching ignores extras, so a plain Intent to this receiver with the
            // same request code finds the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, model.id * 10, new Intent(context, AlarmManagerBroadcastReceiver.class), 0);
            alarmManager.cancel(pendingIntent);
            // Only days whose bit is set now are cancelled; d = 0 gives the same code, id*10, as
            // the cancel above.
            if (model.days > 0) {
                for (int d = 0; d < 7; d++) {
                    int value = getBit(model.days, d);
                    if (value == 1) {
                        PendingIntent dayIntent = PendingIntent.getBroadcast(context, model.id * 10 + d, new Intent(context, AlarmManagerBroadcastReceiver.class), 0);
                        alarmManager.cancel(dayIntent);
                    }
                }
            }

        }
    }

    public static void scheduleAlarms(Context context, Reminder model) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            // A time not in "HH:mm" form throws ParseException, which is caught below, so nothing
            // is scheduled.
            Date actualTime = timeFormat.parse(model.time);
            if (model.days == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, actualTime.getHours());
                calendar.set(Calendar.MINUTE, actualTime.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                // If the time has already passed today, the alarm moves to tomorrow; for example,
                // at 18:00 a "07:30" reminder fires at 07:30 the next day.
                if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    calendar.add(Calendar.DATE, 1);
                }
                Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                intent.putExtra("ONE_TIME", true);
                intent.putExtra("ID_ONE_TIME", model.id);
                // Sunday's weekly alarm shares this request code, so the new extras replace the
                // old ones.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, model.id * 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            } else {
                // Bit d maps to Calendar.DAY_OF_WEEK d+1, where Calendar counts SUNDAY as 1
                // through SATURDAY as 7, so bit 0 is Sunday.
                for (int d = 0; d < 7; d++) {
                    int value = getBit(model.days, d);
                    if (value == 1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, actualTime.getHours());
                        calendar.set(Calendar.MINUTE, actualTime.getMinutes());
                        calendar.set(Calendar.SECOND, 0);
                        // Setting DAY_OF_WEEK stays in the current week. For example, on a
                        // Wednesday the Monday bit (d = 1) gives a past Monday, which the check
                        // below moves 7 days ahead.
                        calendar.set(Calendar.DAY_OF_WEEK,d+1);
                        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                            calendar.add(Calendar.DATE, 7);
                        }
                        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                        intent.putExtra("ONE_TIME", false);
                        intent.putExtra("ID_ONE_TIME", model.id);
                        // One request code per reminder and weekday keeps each day's alarm
                        // separate and lets cancelAlarms find it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, model.id * 10 + d, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (alarmManager != null) {
                            // Repeats every 7 days from the first occurrence.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void showReminderNotification(Context context, String toastStr) {
        // From Android O a notification needs a channel; creating an existing channel again leaves
        // it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("com.altevan.fitness.homeworkout.service","Reminder",NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The fixed request code and notification id of 1 mean each reminder replaces the previous
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, launchIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.altevan.fitness.homeworkout.service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(4);
        }
        builder.setSmallIcon(R.drawable.ic_home_workout)
                .setContentTitle("Time to Workout!")
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, builder.build());
        }
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The partial wake lock keeps the CPU on while the service is started and the notification
        // posted, and is released at the end.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"YOUR TAG");
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.d("HAHA", "ID = " + extras.getInt("ID_ONE_TIME") + " value =" + extras.getBoolean("ONE_TIME") + " on time :" + extras.getString("ON_TIME"));
        }
        // Only one-time alarms start the service, with the reminder id. From Android O a
        // background start must use startForegroundService.
        if (extras != null && extras.getBoolean("ONE_TIME")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent1 = new Intent(context, ReminderChangeService.class);
                intent1.putExtra("ID_ONE_TIME", extras.getInt("ID_ONE_TIME"));
                context.startForegroundService(intent1);
            } else {
                Intent intent1 = new Intent(context, ReminderChangeService.class);
                intent1.putExtra("ID_ONE_TIME", extras.getInt("ID_ONE_TIME"));
                context.startService(intent1);
            }
        }
        showReminderNotification(context, "");
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
