/*
 * Drives the reminder page from MainActivity's menu through the time picker and the repeat dialog,
 * then checks the stored Reminder and the alarms ShadowAlarmManager holds, keyed by PendingIntent
 * request code. A reminder with no days has one alarm at id * 10; weekday bit d gives a weekly
 * alarm at id * 10 + d, so the first reminder with Monday and Wednesday yields codes 11 and 13.
 * Fired alarms start ReminderChangeService, and a boot broadcast starts BootService; both are
 * built by hand from the started intents and run by idling every looper.
 */
package com.altevan.fitness.homeworkout.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.receiver.AlarmManagerBroadcastReceiver;
import com.altevan.fitness.homeworkout.service.BootService;
import com.altevan.fitness.homeworkout.service.ReminderChangeService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reminders from MainActivity's menu, their alarms, the notification and the boot. Ids start at 1. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * INTERVAL_DAY in milliseconds; weekday alarms repeat every WEEK.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY, WEEK = 7 * DAY;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity openReminders() {
        MainActivity main = Host.start().get();
        shadowOf(main).clickMenuItem(R.id.action_reminder);
        idle();
        return main;
    }

    /** Alarms of this context's AlarmManager by request code. */
    private static TreeMap<Integer, ScheduledAlarm> alarms(Context context) {
        // A TreeMap keeps the codes sorted for the string comparisons, and a later alarm with the
        // same code replaces the earlier entry.
        TreeMap<Integer, ScheduledAlarm> byCode = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byCode;
    }

    private static String codes(Context context) {
        return alarms(context).keySet().toString();
    }

    private static List<Reminder> stored() {
        return WorkoutDatabase.getInstance(app(), "workout.db").getReminders();
    }

    /** Taps "add", sets hour:30 in the time picker and presses its OK. */
    private static void pickTime(MainActivity main, int hour) {
        main.findViewById(R.id.img_add_reminder).performClick();
        // The latest dialog is the one the add button just opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 30, so hour 7 stores "07:30".
        picker.updateTime(hour, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Ticks exactly the days of mask (bit 0 Sunday) in the open repeat dialog and presses a button. */
    private static void repeat(int mask, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6, R.id.cb7};
        // Checkbox i takes bit i, for example 0b0001010 ticks cb2 and cb4, Monday and Wednesday.
        for (int i = 0; i < 7; i++) {
            ((CheckBox) dialog.findViewById(ids[i])).setChecked(((mask >> i) & 1) == 1);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    private static void add(MainActivity main, int hour, int mask) {
        pickTime(main, hour);
        repeat(mask, DialogInterface.BUTTON_POSITIVE);
    }

    /** Lays the list out, as the next frame would, and returns a row. */
    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rc_reminder);
        // Measuring and laying out binds the rows; before that findViewHolderForAdapterPosition
        // can return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Reminder reminder(int id, String time, int days) {
        Reminder r = new Reminder();
        r.id = id;
        r.time = time;
        r.days = days;
        r.enabled = 1;
        return r;
    }

    @Test
    public void addReminderStoresItAndSchedulesOneWeeklyAlarmPerDay() {
        MainActivity main = openReminders();
        add(main, 7, 0b0001010); // Monday, Wednesday

        Reminder reminder = stored().get(0);
        // 10 is 0b0001010, and the new reminder starts enabled.
        assertEquals("07:30 10 1", reminder.time + " " + reminder.days + " " + reminder.enabled);
        assertEquals("[11, 13]", codes(main));
        View row = row(main, 0);
        // The day list keeps a separator after its last day.
        assertEquals("07:30 Mon, Wed, ", ((TextView) row.findViewById(R.id.txt_reminder_time)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_day_unit)).getText());
    }

    @Test
    public void cancelStoresNothing() {
        MainActivity main = openReminders();
        pickTime(main, 7);
        repeat(0b1111111, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored().isEmpty());
        assertEquals("[]", codes(main));
    }

    /** A switched-off reminder stays off, without alarms, when its days change. */
    @Test
    public void changingWeekdaysStoresThemAndMovesTheAlarms() {
        MainActivity main = openReminders();
        add(main, 7, 0b0001010);

        row(main, 0).findViewById(R.id.txt_repeat).performClick();
        // Bits 1 and 6 move the alarms to codes 11 and 16.
        repeat(0b1000010, DialogInterface.BUTTON_POSITIVE); // Monday, Saturday
        assertEquals(0b1000010, stored().get(0).days);
        assertEquals("[11, 16]", codes(main));

        // The switch is turned off first, so the later change of days must keep it off and
        // schedule nothing.
        row(main, 0).findViewById(R.id.sw_active).performClick();
        row(main, 0).findViewById(R.id.txt_repeat).performClick();
        repeat(0b1000000, DialogInterface.BUTTON_POSITIVE);
        assertEquals("64 0", stored().get(0).days + " " + stored().get(0).enabled);
        assertEquals("[]", codes(main));
    }

    @Test
    public void switchOffAndOnCancelsAndSchedulesTheAlarms() {
        MainActivity main = openReminders();
        add(main, 7, 0b0001010);

        View onOff = row(main, 0).findViewById(R.id.sw_active);
        onOff.performClick();
        assertEquals(0, stored().get(0).enabled);
        assertEquals("[]", codes(main));

        onOff.performClick();
        assertEquals(1, stored().get(0).enabled);
        assertEquals("[11, 13]", codes(main));
    }

    /** The rows drawn again after a delete leave the other reminders' switches as they were. */
    @Test
    public void deleteRemovesTheReminderAndItsAlarms() {
        MainActivity main = openReminders();
        add(main, 7, 0b0000010);
        add(main, 8, 0b0000100);
        add(main, 9, 0b0001000);
        // Turns off the second reminder, id 2, before the first is deleted.
        row(main, 1).findViewById(R.id.sw_active).performClick();

        row(main, 0).findViewById(R.id.img_delete).performClick();
        // Laying the list out again rebinds the rows that moved up, which is what could disturb
        // their switches.
        row(main, 0);

        assertEquals(2, stored().size());
        assertEquals(0, stored().get(0).enabled);
        // Only reminder 3 with bit 3 keeps an alarm: 33. Reminder 2 is off and reminder 1 is
        // deleted.
        assertEquals("[33]", codes(main));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rc_reminder)).getAdapter().getItemCount());
    }

    /** A reminder without days fires once, at id * 10; two fired together are both switched off. */
    @Test
    public void firedOneTimeAlarmNotifiesAndSwitchesTheReminderOff() throws Exception {
        MainActivity main = openReminders();
        add(main, 7, 0);
        add(main, 8, 0);
        // Ids 1 and 2 with no days have the one-time codes 10 and 20; send() delivers each alarm's
        // broadcast.
        alarms(main).get(10).operation.send();
        alarms(main).get(20).operation.send();
        idle();

        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Time to Workout!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ReminderChangeService.class.getName(), service.getComponent().getClassName());
        // Both started intents go to one service instance, with start ids 1 and 2, before its
        // worker runs.
        Robolectric.buildService(ReminderChangeService.class, service).create().startCommand(0, 1)
                .withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idleServices();
        assertEquals(0, stored().get(0).enabled);
        assertEquals(0, stored().get(1).enabled);
        // Stopped from outside, the service would drop the intents still queued.
        assertNull(shadowOf(app()).getNextStoppedService());
    }

    @Test
    public void bootSchedulesTheEnabledRemindersAgainAtFullImportance() throws Exception {
        Host.newProcess();
        WorkoutDatabase database = WorkoutDatabase.getInstance(app(), "workout.db");
        // The database assigns the ids, so the enabled reminder gets 1 and bit 2 gives code 12;
        // the disabled one gets no alarm.
        database.insertReminder(reminder(0, "07:30", 0b0000100));
        Reminder off = reminder(0, "08:00", 0b0000100);
        off.enabled = 0;
        database.insertReminder(off);

        // The boot broadcast starts BootService, which schedules the enabled reminders again.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
        idleServices();

        assertEquals("[12]", codes(app()));
        alarms(app()).get(12).operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the alarm has fired, the app's notification channel exists with IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("com.altevan.fitness.homeworkout.service").getImportance());
    }

    /** No day is one alarm at id * 10; bit d is weekday d + 1 (Sunday first) at id * 10 + d, each with its own extras. */
    @Test
    public void weekdayBitsGiveAlarmsWithTheirRequestCodes() {
        AlarmManagerBroadcastReceiver.scheduleAlarms(app(), reminder(3, "07:30", 0));
        // The one-time alarm has no repeat interval.
        assertEquals(0, alarms(app()).get(30).interval);
        // Scheduling again with Sunday set reuses code 30: the weekly Sunday alarm takes the
        // one-time alarm's place.
        AlarmManagerBroadcastReceiver.scheduleAlarms(app(), reminder(3, "07:30", 0b1000001)); // Sunday, Saturday

        assertEquals("[30, 36]", codes(app()));
        SimpleDateFormat day = new SimpleDateFormat("EEE HH:mm", Locale.US);
        assertEquals("Sun 07:30", day.format(alarms(app()).get(30).triggerAtTime));
        assertEquals("Sat 07:30", day.format(alarms(app()).get(36).triggerAtTime));
        assertEquals(WEEK, alarms(app()).get(30).interval);
        Intent sunday = shadowOf(alarms(app()).get(30).operation).getSavedIntent();
        // The weekly alarm's intent has ONE_TIME false, and ID_ONE_TIME still carries the reminder
        // id.
        assertEquals("false 3", sunday.getBooleanExtra("ONE_TIME", true) + " " + sunday.getIntExtra("ID_ONE_TIME", 0));
    }

    @Test
    public void pastTimeMovesOnAndUnparsableTimeSchedulesNothing() {
        long start = System.currentTimeMillis();
        // Midnight today has passed, so the alarm moves to tomorrow, at most one day ahead.
        AlarmManagerBroadcastReceiver.scheduleAlarms(app(), reminder(1, "00:00", 0));
        long tomorrow = alarms(app()).get(10).triggerAtTime;
        assertTrue(tomorrow > start && tomorrow <= start + DAY);

        AlarmManagerBroadcastReceiver.scheduleAlarms(app(), reminder(2, "00:00", 0b1111111));
        // Today's weekday is bit DAY_OF_WEEK - 1, so its code is 20 + that bit; its midnight has
        // passed, so it falls six to seven days ahead.
        long nextWeek = alarms(app()).get(20 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).triggerAtTime;
        assertTrue(nextWeek > start + WEEK - DAY && nextWeek <= start + WEEK);

        AlarmManagerBroadcastReceiver.scheduleAlarms(app(), reminder(4, "7h30", 0b1111111));
        // "7h30" adds no alarm: 8 stays 1 at code 10 plus 7 at codes 20 to 26.
        assertEquals(8, alarms(app()).size());
    }

    /** Lets the IntentServices' worker threads handle what they were given. */
    private static void idleServices() {
        // Each IntentService handles its intents on its own worker looper; idling every looper
        // runs that queued work.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }
}
