/*
 * Walks the app from the home list through a week plan and a day's overview into WorkoutActivity,
 * and on to CongratulationActivity. Along the way it checks plan progress, row reordering, the
 * rest and exercise timers, pause and info, the stored history with its calories, and the rating
 * and reminder prompts. Robolectric does not start activities, so open() takes the intent the
 * previous screen started, asserts its target class and builds it. list() measures and lays out
 * each RecyclerView before its rows are read. Simulated time only passes when idle(seconds)
 * advances the main looper clock, so timer checks count seconds explicitly. Tests share
 * AppPreferences and the workout database with the app through the application context.
 */
package com.altevan.fitness.homeworkout.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.activity.CongratulationActivity;
import com.altevan.fitness.homeworkout.activity.OverViewWorkoutActivity;
import com.altevan.fitness.homeworkout.activity.WeekPlanActivity;
import com.altevan.fitness.homeworkout.activity.WorkoutActivity;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Exercise;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.altevan.fitness.homeworkout.ui.ItemMoveAdapter;
import com.altevan.fitness.homeworkout.ui.ratingview.RatingView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.CircleProgress;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** From the home screen through a plan, a day's overview and its guided workout to the congratulation. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    /**
     * The application context, shared with the app so the preferences written here are the ones
     * its screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    /** Splash -> Main. */
    private static MainActivity home() {
        return Host.start().get();
    }

    /** Lays a list out on a phone-sized screen, so its rows exist. */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The width is exact and the height is at most 4000, so the list sizes itself to its rows;
        // rows beyond that height would not exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Opens the screen that `from` started last, which must be `screen`. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a NullPointerException if nothing was started, and with a class-name mismatch
        // if another screen was.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs tasks the new screen posted, without moving the clock.
        idle(0);
        return controller;
    }

    private static <T extends Activity> T openRow(int row, Class<T> screen) {
        MainActivity main = home();
        // getChildAt counts laid-out rows only; the tests use row 1 for a week plan and row 4 for
        // a day overview.
        list(main, R.id.main_category_rc).getChildAt(row).performClick();
        return open(main, screen).get();
    }

    /** Full Body Beginner, day 1, Go: Jumping Jacks 20 s, Squats x 8, Plank 20 s, each after a rest. */
    private static ActivityController<WorkoutActivity> dayOne() {
        WeekPlanActivity plan = openRow(1, WeekPlanActivity.class);
        // Picks the first week's day 1 from the plan list.
        list(plan, R.id.rc_week_plan).getChildAt(0).findViewById(R.id.txt_day_1).performClick();
        OverViewWorkoutActivity overview = open(plan, OverViewWorkoutActivity.class).get();
        click(overview, R.id.btn_goto);
        return open(overview, WorkoutActivity.class);
    }

    private static CongratulationActivity finish(WorkoutActivity workout) {
        // Each skip advances one stage, rest to exercise or exercise to the next rest, until the
        // last one finishes the activity.
        while (!workout.isFinishing()) {
            click(workout, R.id.txt_skip);
        }
        return open(workout, CongratulationActivity.class).get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The workout's page: "Rest", "Ready" or "Pause". */
    private static String page(WorkoutActivity workout) {
        // The tag of the fragment currently in content_workouts names the page being shown.
        return workout.getSupportFragmentManager().findFragmentById(R.id.content_workouts).getTag();
    }

    private static int art(View view) {
        // Image views are compared by their drawable and other views by their background, using
        // the resource id each drawable was created from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static String rows(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Reads names only from laid-out children, in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_exercise_name)).getText()).append(", ");
        }
        return names.toString();
    }

    private static void touch(View view, int action, float y) {
        // Every event uses downTime 0 and a fixed x of 20, so a sequence differs only in y and
        // action.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<HistoryRecord> stored() {
        return WorkoutDatabase.getInstance(RuntimeEnvironment.getApplication(), "workout.db").getWorkouts();
    }

    /** Whole seconds of an exercise without its pauses, by the clock the record keeps. */
    private static long seconds(Exercise exercise) {
        // Integer division floors, e.g. 21,500 ms end minus 0 start minus 500 ms paused gives 21
        // seconds.
        return (exercise.end - exercise.start - exercise.pause) / 1000;
    }

    private static RatingView ratingPrompt() {
        // Returns the first RatingView still showing, or null; a null result shows the prompt did
        // not appear again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingView && dialog.isShowing()) {
                return (RatingView) dialog;
            }
        }
        return null;
    }

    @Test
    public void planShowsDoneNextLockedDaysAndOpensTheNextDay() {
        // Six of plan 1's fourteen days are done, so 8 are left; day 6 shows as done, day 7 as
        // current, and week 2 as locked.
        prefs.setPlanProgress(1, 6);
        WeekPlanActivity plan = openRow(1, WeekPlanActivity.class);
        RecyclerView weeks = list(plan, R.id.rc_week_plan);
        assertEquals("8 days left", text(plan, R.id.txt_plan_progress));
        assertEquals(2, weeks.getChildCount());
        View week1 = weeks.getChildAt(0);
        View week2 = weeks.getChildAt(1);
        assertEquals(R.drawable.ic_done_day1, art(week1.findViewById(R.id.txt_day_6)));
        assertEquals(R.drawable.ic_circle_doing, art(week1.findViewById(R.id.txt_day_7)));
        assertEquals(R.drawable.ic_circle_none, art(week2.findViewById(R.id.txt_day_1)));
        assertEquals(R.drawable.ic_week_unaviable, art(week2.findViewById(R.id.img_icon_week)));

        week1.findViewById(R.id.txt_day_7).performClick();
        assertEquals("Day 7", text(open(plan, OverViewWorkoutActivity.class).get(), R.id.txt_level));
        // A locked day offers the next one.
        week2.findViewById(R.id.txt_day_3).performClick();
        // A locked day opens a dialog that offers the first undone day instead of the day that was
        // tapped.
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish_day);
        assertEquals("Go to day 7", offer.getText().toString());
        offer.performClick();
        assertEquals("Day 7", text(open(plan, OverViewWorkoutActivity.class).get(), R.id.txt_level));
    }

    @Test
    public void planShownAgainAfterAFinishedDayOffersTheNextDay() {
        MainActivity main = home();
        list(main, R.id.main_category_rc).getChildAt(1).performClick();
        ActivityController<WeekPlanActivity> plan = open(main, WeekPlanActivity.class);
        click(plan.get(), R.id.btn_week_goto);
        OverViewWorkoutActivity overview = open(plan.get(), OverViewWorkoutActivity.class).get();
        click(overview, R.id.btn_goto);
        finish(open(overview, WorkoutActivity.class).get()).onBackPressed();
        // Restarting the plan screen makes it reload progress after day 1 was finished: 13 of 14
        // days left, with Go leading to day 2.
        plan.pause().stop().restart().resume();
        assertEquals("13 days left", text(plan.get(), R.id.txt_plan_progress));
        click(plan.get(), R.id.btn_week_goto);
        assertEquals("Day 2", text(open(plan.get(), OverViewWorkoutActivity.class).get(), R.id.txt_level));
    }

    @Test
    public void allDaysDoneOffersAReset() {
        // Progress 14 marks every day done, so opening the plan shows a reset dialog; accepting it
        // sets progress to 0.
        prefs.setPlanProgress(1, 14);
        WeekPlanActivity plan = openRow(1, WeekPlanActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, prefs.getPlanProgress(1));
        assertEquals("14 days left", text(plan, R.id.txt_plan_progress));
        View week1 = list(plan, R.id.rc_week_plan).getChildAt(0);
        assertEquals(R.drawable.ic_circle_doing, art(week1.findViewById(R.id.txt_day_1)));
    }

    @Test
    public void overviewDragsRowsShowsDetailsAndStartsThatOrder() {
        OverViewWorkoutActivity overview = openRow(4, OverViewWorkoutActivity.class);
        RecyclerView rows = list(overview, R.id.rc_over_view);
        assertEquals("Mountain Climbers, Crunches, Plank, Crunches, ", rows(rows));
        // The first row's handle is held and dragged one and a half rows down.
        int height = rows.getChildAt(0).getHeight();
        // Pressing at half a row's height and moving in six quarter-row steps ends at 2 × height,
        // one and a half rows down.
        touch(rows, MotionEvent.ACTION_DOWN, height / 2f);
        for (int step = 1; step <= 6; step++) {
            // Re-lays the list before each move, so rows shifted by the previous move are in place
            // when the next event arrives.
            list(overview, R.id.rc_over_view);
            touch(rows, MotionEvent.ACTION_MOVE, height / 2f + step * height / 4f);
            idle(0);
        }
        touch(rows, MotionEvent.ACTION_UP, 2f * height);
        // Lets the drop settle for a second before the rows are read back.
        idle(1);
        assertEquals("Crunches, Mountain Climbers, Plank, Crunches, ", rows(list(overview, R.id.rc_over_view)));

        rows.getChildAt(0).performClick();
        idle(0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Crunches", text(details, R.id.txt_exercise_info_name));
        // The details dialog opens on the first row, so Previous is disabled, and Next follows the
        // new row order.
        assertFalse(details.findViewById(R.id.btn_exercise_previous).isEnabled());
        details.findViewById(R.id.btn_exercise_next).performClick();
        assertEquals("Mountain Climbers", text(details, R.id.txt_exercise_info_name));
        details.dismiss();

        // A quick drag moves a row past its neighbour in one step.
        ((ItemMoveAdapter) rows.getAdapter()).onItemMove(0, 2);
        idle(1);
        // Moving from 0 to 2 in one call takes Mountain Climbers past both Crunches and Plank at
        // once.
        assertEquals("Mountain Climbers, Plank, Crunches, Crunches, ", rows(list(overview, R.id.rc_over_view)));
        click(overview, R.id.btn_goto);
        // The started workout carries the reordered list in its DAY_OBJECT extra.
        WorkoutDay day = open(overview, WorkoutActivity.class).get().getIntent().getParcelableExtra("DAY_OBJECT");
        assertEquals("Mountain Climbers", day.exercises.get(0).exercise.name);
        assertEquals("Plank", day.exercises.get(1).exercise.name);
    }

    @Test
    public void workoutStoresTimeAndCaloriesByUnitAndWeight() throws InterruptedException {
        prefs.setCurrentWeight(78f);
        // A weight of 78 kg scales calories by 78 / 65 = 1.2.
        WorkoutActivity workout = dayOne().get();
        assertEquals("Exercise 1 of 3", text(workout, R.id.txt_count_pre));
        idle(21);
        assertEquals("Ready", page(workout));
        Thread.sleep(1100); // the clock the record reads moves on too
        idle(20);
        assertEquals("Exercise 2 of 3", text(workout, R.id.txt_count_pre));
        idle(21);
        assertEquals("x 8", text(workout, R.id.txt_control_count));
        click(workout, R.id.img_done);
        idle(42);
        assertTrue(workout.isFinishing());

        HistoryRecord record = stored().get(0);
        List<Exercise> done = record.getWorkout().exercises;
        assertEquals(3, done.size());
        // Only lower bounds are asserted, since the recorded times depend on real elapsed time
        // rather than on the simulated clock.
        assertTrue(record.duration >= 1);
        long jumping = seconds(done.get(0));
        assertTrue(jumping >= 1);
        // Timed: 150 per second; Squats: 400 per repetition; scaled by 78 kg / 65 kg.
        int sum = (int) (jumping * 150) + 8 * 400 + (int) (seconds(done.get(2)) * 150);
        // For example, with Jumping Jacks at 1 s and Plank at 20 s: 150 + 3200 + 3000 = 6350
        // calories, × 1.2 = 7620.
        assertEquals((int) (sum * (78f / 65f)), record.calories);
    }

    @Test
    public void addTimeSkipPreviousAndNextKeepToTheWorkout() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REST_TIME", "10").commit();
        ActivityController<WorkoutActivity> controller = dayOne();
        WorkoutActivity workout = controller.get();
        idle(5);
        CircleProgress rest = workout.findViewById(R.id.circle_progress);
        int left = rest.getProgress();
        click(workout, R.id.txt_add_time);
        // A 10-second rest has a maximum of 11, and adding time raises both the maximum and the
        // remaining time by 15: 11 + 15 = 26.
        assertEquals(26, rest.getMax());
        assertEquals(left + 15, rest.getProgress());

        click(workout, R.id.txt_skip);
        assertFalse(workout.findViewById(R.id.img_previous).isEnabled());
        click(workout, R.id.txt_add_time);
        // On an exercise, adding time gives 20 + 15 = 35 for Jumping Jacks.
        assertEquals(35, ((ArcProgress) workout.findViewById(R.id.arc_progress)).getMax());
        click(workout, R.id.img_next);
        assertEquals("Exercise 2 of 3", text(workout, R.id.txt_count_pre));
        click(workout, R.id.txt_skip);
        assertTrue(workout.findViewById(R.id.img_previous).isEnabled());
        assertTrue(workout.findViewById(R.id.img_next).isEnabled());
        click(workout, R.id.img_previous);
        assertEquals("Exercise 1 of 3", text(workout, R.id.txt_count_pre));
        // Going back restarts the rest at its configured length of 11; the 15 seconds added
        // earlier are not kept.
        assertEquals(11, ((CircleProgress) workout.findViewById(R.id.circle_progress)).getMax());
        // Paused there (the app left and back), play goes on with that rest.
        controller.pause().resume();
        // Leaving and returning to the app shows the Pause page, and play returns to the same
        // rest.
        assertEquals("Pause", page(workout));
        click(workout, R.id.img_play);
        assertEquals("Rest", page(workout));

        // Each pass skips a rest and then moves on from the exercise; the final skip lands on
        // Plank, the last exercise, where Next is disabled.
        for (int i = 0; i < 2; i++) {
            click(workout, R.id.txt_skip);
            click(workout, R.id.img_next);
        }
        click(workout, R.id.txt_skip);
        assertEquals("Plank x20s", text(workout, R.id.txt_exercise_name).trim());
        assertFalse(workout.findViewById(R.id.img_next).isEnabled());
        assertTrue(workout.findViewById(R.id.img_previous).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pauseInfoSwitchesAutoNextAndProgressBar() {
        WorkoutActivity workout = dayOne().get();
        click(workout, R.id.txt_skip);
        idle(5);
        // While paused, 10 seconds pass without counting, so after 5 seconds of running Jumping
        // Jacks has 20 − 5 = 15 seconds left.
        click(workout, R.id.img_pause);
        assertEquals("Pause", page(workout));
        idle(10);
        click(workout, R.id.img_play);
        ArcProgress left = workout.findViewById(R.id.arc_progress);
        assertEquals(15, left.getProgress());

        click(workout, R.id.img_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Jumping Jacks", text(info, R.id.txt_exercise_name));
        // With the info dialog open, the countdown also stops and stays at 15.
        idle(5);
        assertEquals(15, left.getProgress());
        info.findViewById(R.id.img_close).performClick();
        // The music and speaker buttons write their switches to the shared preferences.
        click(workout, R.id.img_music);
        assertFalse(prefs.isMusicOn());
        click(workout, R.id.img_speaker);
        assertFalse(prefs.isVoiceOn());

        idle(15);
        click(workout, R.id.txt_skip);
        // A repetition exercise such as Squats shows the Done button instead of a countdown.
        assertEquals(View.VISIBLE, workout.findViewById(R.id.img_done).getVisibility());
        click(workout, R.id.auto_next);
        assertTrue(prefs.isAutoNext());
        idle(20); // Squats x 8 at 2 s each, at least 20 s
        assertEquals("Exercise 3 of 3", text(workout, R.id.txt_count_pre));
        Bitmap bar = Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888);
        workout.findViewById(R.id.workout_progress).getBackground().setBounds(0, 0, 300, 10);
        // Drawing needs native graphics mode. The 300-pixel bar splits into three 100-pixel
        // segments sampled at 50, 150 and 250: the first two match each other and the third
        // differs.
        workout.findViewById(R.id.workout_progress).getBackground().draw(new Canvas(bar));
        // Two of three segments are full.
        assertEquals(bar.getPixel(50, 5), bar.getPixel(150, 5));
        assertNotEquals(bar.getPixel(50, 5), bar.getPixel(250, 5));
    }

    @Test
    public void backAsksToQuitAndQuitStoresTheWorkoutSoFar() {
        WorkoutActivity workout = dayOne().get();
        // Three skips cover rest 1, Jumping Jacks and rest 2, leaving the workout on Squats.
        for (int i = 0; i < 3; i++) {
            click(workout, R.id.txt_skip);
        }
        workout.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_no_quit).performClick();
        assertFalse(ask.isShowing());
        // Choosing No closes the dialog and stores nothing.
        assertEquals(0, stored().size());

        workout.onBackPressed();
        ask.findViewById(R.id.btn_quit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(workout).getNextStartedActivity().getComponent().getClassName());
        HistoryRecord record = stored().get(0);
        List<Exercise> done = record.getWorkout().exercises;
        // The record holds only the two exercises reached. With no weight set, calories are
        // unscaled: Jumping Jacks seconds × 150 plus 8 × 400.
        assertEquals(2, done.size());
        assertEquals((int) (seconds(done.get(0)) * 150) + 8 * 400, record.calories);
    }

    @Test
    public void congratulationShowsTheDayMovesThePlanOnAndPromptsOnce() {
        CongratulationActivity done = finish(dayOne().get());
        HistoryRecord record = stored().get(0);
        assertEquals("Day 1 Completed", text(done, R.id.txt_congratulation_des));
        assertEquals("3", text(done, R.id.txt_exercise_count));
        // Calories are shown divided by 1000 with one decimal, and time is the record's duration.
        assertEquals(String.format("%.1f", record.calories / 1000f), text(done, R.id.txt_kcal_count));
        assertEquals(String.valueOf(record.duration), text(done, R.id.txt_time_count));
        assertEquals(1, prefs.getPlanProgress(1));
        // 65 / 1.75² = 65 / 3.0625 ≈ 21.2.
        assertEquals("BMI: 21.2 (Kg/m2)", text(done, R.id.txt_bmi_cal));

        // A low rating asks for feedback by mail.
        RatingView rating = ratingPrompt();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(2);
        rating.findViewById(R.id.btn_rate).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_feedback).performClick();
        Intent mail = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        Dialog select = ((DialogFragment) done.getSupportFragmentManager().findFragmentByTag("Select")).getDialog();
        ((TimePicker) select.findViewById(R.id.time_picker_reminder)).setCurrentHour(7);
        select.findViewById(R.id.btn_select_ok).performClick();
        Reminder reminder = WorkoutDatabase.getInstance(app, "workout.db").getReminders().get(0);
        // The reminder covers all seven days, one bit each, and schedules one alarm per day, seven
        // in all.
        assertEquals(0b1111111, reminder.days);
        assertTrue(reminder.time.startsWith("07:"));
        assertEquals(7, shadowOf((AlarmManager) done.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        click(done, R.id.btn_home);
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        click(done, R.id.btn_workout_again);
        assertTrue(done.isFinishing());
        // The next congratulation asks neither again.
        CongratulationActivity again = Robolectric.buildActivity(CongratulationActivity.class, done.getIntent()).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("Select"));
        assertNull(ratingPrompt());
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void planProgressNeverMovesBack() {
        // Finishing day 1 with 5 days already done leaves progress at 5, not 1.
        prefs.setPlanProgress(1, 5);
        finish(dayOne().get());
        assertEquals(5, prefs.getPlanProgress(1));
    }
}
