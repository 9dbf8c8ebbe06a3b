/*
 * Each test starts from a fresh MainActivity through Host.start, which clears the process-wide
 * singletons and flags and then passes through SplashActivity. Tests click plan rows and menu
 * items on the live views, read the Intent the shadow recorded, and build the started activity
 * from that Intent where its screen matters. After each action the main looper is idled, so posted
 * fragment transactions and adapter updates are done before asserting. The texts and row helpers
 * walk view trees in layout order, and within one test the database and preferences persist across
 * starts because newProcess resets only static state.
 */
package com.altevan.fitness.homeworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.activity.HistoryActivity;
import com.altevan.fitness.homeworkout.activity.OverViewWorkoutActivity;
import com.altevan.fitness.homeworkout.activity.ReportActivity;
import com.altevan.fitness.homeworkout.activity.WeekPlanActivity;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.altevan.fitness.homeworkout.ui2.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen from the start: the plan list, what its rows and menu open, and the totals. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, so the default preferences and the database read here are the same
     * ones the activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsPlanListOfAllCategories() {
        // Category titles and entries are collected together because texts accepts both ids and
        // keeps layout order, which is why "Plans" and "Workouts" appear between the names.
        MainActivity main = Host.start().get();
        // The names of all_category.json, titles and entries in order.
        assertEquals(Arrays.asList("Plans", "Full Body Beginner", "Full Body Advanced", "Workouts", "Abs Workout",
                "Leg Workout"), texts(main.findViewById(R.id.main_category_rc), R.id.txt_category_name,
                R.id.txt_title_category));
        // One Host.start leaves OPEN_COUNT at 1 in the default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("OPEN_COUNT", 0));
    }

    @Test
    public void planRowOpensWeekPlanWithItsCategory() {
        MainActivity main = Host.start().get();
        // row only finds rows the RecyclerView has already laid out as children, so the clicked
        // entry must be on screen after start.
        row(main, "Full Body Advanced").performClick();
        Intent intent = started(main, WeekPlanActivity.class);
        Category category = intent.getParcelableExtra("CATEGORY");
        assertEquals("full_body_advanced.json", category.plan);
        assertEquals("HOME_WORKOUT", intent.getStringExtra("ENCODE_KEY"));
        // CURRENT_ID is 2 because "Full Body Advanced" is entry 2 of the category list, counting
        // the "Plans" title at 0; DataTest checks that each entry's id equals its position.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("CURRENT_ID", 0));

        // Building from the recorded intent hands the new activity the same CATEGORY and
        // ENCODE_KEY extras.
        WeekPlanActivity week = Robolectric.buildActivity(WeekPlanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full Body Advanced", week.getTitle().toString());
        assertEquals("14 days left", text(week, R.id.txt_plan_progress));
    }

    @Test
    public void singleWorkoutOpensOverViewWithItsExercises() {
        MainActivity main = Host.start().get();
        row(main, "Leg Workout").performClick();
        Intent intent = started(main, OverViewWorkoutActivity.class);
        WorkoutDay day = intent.getParcelableExtra("DAY_OBJECT");
        assertEquals(4, day.exercises.size());
        assertEquals("Jumping Jacks", day.exercises.get(0).exercise.name);
        // Leg Workout is entry 5: Plans 0, two plans at 1 and 2, Workouts 3, Abs 4.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context).getInt("CURRENT_ID", 0));

        OverViewWorkoutActivity overview = Robolectric.buildActivity(OverViewWorkoutActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Leg Workout", overview.getTitle().toString());
        assertEquals("4", text(overview, R.id.txt_exercise_count));
        // The list is laid out by hand first; otherwise it may have no bound rows to read.
        assertEquals("Jumping Jacks", texts(laidOut(overview.findViewById(R.id.rc_over_view)), R.id.txt_exercise_name).get(0));
    }

    /** Reminders and Settings replace the page in place (and back to the plans); Report and History open. */
    @Test
    public void menuOpensRemindersSettingsReportAndHistory() {
        MainActivity main = Host.start().get();
        Reminder reminder = new Reminder();
        reminder.time = "07:30";
        // Inserted after the start, so the reminder page reads it only when it is opened below.
        WorkoutDatabase.getInstance(context, "workout.db").insertReminder(reminder);

        click(main, R.id.action_reminder);
        assertEquals("07:30", texts(main.findViewById(R.id.rc_reminder), R.id.txt_reminder_time).get(0));
        click(main, R.id.action_settings);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
        // The reminder list is gone, so Settings replaced the reminder page rather than stacking
        // on it.
        assertNull(main.findViewById(R.id.rc_reminder));
        assertTrue(((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        click(main, R.id.action_plans);
        // Choosing the plans removes the fragment from content_main, leaving the plan list visible
        // again.
        assertNull(main.getFragmentManager().findFragmentById(R.id.content_main));
        assertTrue(main.findViewById(R.id.main_category_rc).isShown());

        click(main, R.id.action_report);
        started(main, ReportActivity.class);
        click(main, R.id.action_history);
        started(main, HistoryActivity.class);
    }

    /** After a stored workout, the totals grow on resume only when reloadPlan is set, as WorkoutActivity does. */
    @Test
    public void reloadPlanShowsGrownTotalsOnResume() {
        ActivityController<MainActivity> controller = Host.start();
        HistoryWorkoutObject workout = new HistoryWorkoutObject();
        workout.end = 150000;
        workout.calories = 3000;
        WorkoutDatabase.getInstance(context, "workout.db").insertWorkout(new HistoryRecord(workout));

        // Without reloadPlan a resume keeps the totals shown at start, so the stored workout is
        // not counted yet.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(controller.get(), R.id.txt_workout_n));

        controller.pause();
        MainActivity.reloadPlan = true;
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertEquals("1", text(main, R.id.txt_workout_n));
        // end 150000 with start left unset gives 150000 ms, which is 150 s, shown as 2 minutes and
        // 30 seconds.
        assertEquals("2", text(main, R.id.txt_minute));
        assertEquals("30", text(main, R.id.txt_seconds));
        // Stored calories 3000 display as 3.0, the value divided by 1000.
        assertEquals("3.0", text(main, R.id.txt_calories));
        // The resume that reloads also clears the flag, so the next resume would not reload again.
        assertFalse(MainActivity.reloadPlan);
    }

    private static void click(MainActivity main, int item) {
        // Menu clicks go through the shadow, then the looper runs the posted work, such as a
        // fragment replacement.
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity main, Class<?> activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see the
        // activities in the order they were started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list laid out on a tall screen, as the calendar above it may fill the host's small one. */
    private static View laidOut(View list) {
        // Exact 720 by 1280 specs give the list a fixed size whatever the host's default screen
        // is.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** The row of the plan list that shows the given name. */
    private static View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.main_category_rc);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txt_category_name);
            // contentEquals compares the String with the CharSequence that getText returns.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("no row " + name);
    }

    /** Texts of the TextViews under root with one of the ids, in layout order. */
    private static List<String> texts(View root, int... ids) {
        List<String> found = new ArrayList<>();
        if (root instanceof TextView) {
            for (int id : ids) {
                if (root.getId() == id) {
                    found.add(((TextView) root).getText().toString());
                    // A TextView is added once even if several ids were passed; break stops after
                    // the first match.
                    break;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), ids));
            }
        }
        return found;
    }
}
