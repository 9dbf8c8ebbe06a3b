/*
 * Workouts are stored straight into WorkoutDatabase, HistoryActivity is opened through
 * MainActivity's menu, and the tests check the calendar marks, the month's list rows and the
 * totals. Native graphics mode lets dayColor draw a real calendar cell into a bitmap and read one
 * of its pixels. Dates are built inside the current month, so the tests hold on any run date.
 * setUp picks three days other than today so that the today mark never falls on a day with a
 * workout, or on the empty day.
 */
package com.altevan.fitness.homeworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** History from the main menu: the calendar marks, the month's list and totals, other months. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    private Calendar today;
    private int[] days;
    private MainActivity main;
    private WorkoutDatabase db;

    @Before
    public void setUp() {
        today = Calendar.getInstance();
        // Three days of this month other than today.
        days = new int[3];
        // Tries 5, 12, 19, 26 and skips today's date, for example today the 12th gives 5, 19, 26;
        // every candidate exists in every month.
        for (int day = 5, n = 0; n < 3; day += 7) {
            if (day != today.get(Calendar.DATE)) days[n++] = day;
        }
        // The database is taken only after Host.start, so it is the instance the activities use.
        main = Host.start().get();
        db = WorkoutDatabase.getInstance(main, "workout.db");
    }

    @Test
    public void calendarMarksWorkoutDaysAndToday() {
        // Arguments: start, seconds, calories, type, plan, day.
        insert(at(days[0], 10, 30).getTimeInMillis(), 125, 152400, 1, 1, 3);
        insert(at(days[1], 18, 0).getTimeInMillis(), 600, 30600, 2, 4, 0);
        HistoryActivity history = open();

        int done = main.getResources().getColor(R.color.stateDone);
        assertEquals(done, dayColor(history, at(days[0], 0, 0)));
        assertEquals(done, dayColor(history, at(days[1], 0, 0)));
        assertEquals(main.getResources().getColor(R.color.stateToday), dayColor(history, today));
        // days[2] has no workout, so the sampled pixel is transparent, 0.
        assertEquals(0, dayColor(history, at(days[2], 0, 0)));
    }

    @Test
    public void monthListShowsEachWorkoutAndTotals() {
        Calendar lastMonth = at(days[0], 9, 0);
        lastMonth.add(Calendar.MONTH, -1);
        // A workout last month must not reach this month's list, which is why two rows are
        // expected.
        insert(lastMonth.getTimeInMillis(), 900, 99000, 2, 5, 0);
        insert(at(days[0], 10, 30).getTimeInMillis(), 125, 152400, 1, 1, 3);
        insert(at(days[1], 18, 0).getTimeInMillis(), 3725, 30600, 2, 4, 0);
        HistoryActivity history = open();

        RecyclerView list = history.findViewById(R.id.rc_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: plan, time, duration (minutes go past 59), kcal.
        assertEquals("Abs Workout|" + day(days[1]) + ", 18:00|62:05|31 kcal", row(list, 0));
        assertEquals("Full Body Beginner - DAY 3|" + day(days[0]) + ", 10:30|02:05|152 kcal", row(list, 1));
        // 125 + 3725 = 3850 s is 64:10, and 152400 + 30600 = 183000 is 183 kcal.
        assertEquals("64:10 183 kcal", totals(history));
    }

    @Test
    public void changingMonthShowsThatMonthFromItsFirstInstantToTheNext() {
        int year = today.get(Calendar.YEAR) - 1;
        long december = monthStart(year, Calendar.DECEMBER), january = monthStart(year + 1, Calendar.JANUARY);
        // These four rows sit one millisecond on either side of both month boundaries. December
        // keeps the rows at its first instant and at one millisecond before January: 120 + 3780 =
        // 3900 s is 65:00, and 2000 + 3000 is 5 kcal. January then shows only its own row, 04:00
        // and 4 kcal.
        insert(december - 1, 60, 1000, 2, 4, 0);
        insert(december, 120, 2000, 2, 4, 0);
        insert(january - 1, 3780, 3000, 2, 4, 0);
        insert(january, 240, 4000, 2, 4, 0);
        HistoryActivity history = open();
        MaterialCalendarView calendar = history.findViewById(R.id.calendarView);
        RecyclerView list = history.findViewById(R.id.rc_history);

        // Moving the calendar reloads the list and totals for the month shown once the looper is
        // idled.
        calendar.setCurrentDate(CalendarDay.from(year, Calendar.DECEMBER, 1));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("65:00 5 kcal", totals(history));
        calendar.goToNext();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("04:00 4 kcal", totals(history));
    }

    private HistoryActivity open() {
        shadowOf(main).clickMenuItem(R.id.action_history);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return history;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a finished workout as WorkoutActivity does. */
    private void insert(long start, int seconds, int calories, int type, int plan, int day) {
        HistoryWorkoutObject workout = new HistoryWorkoutObject();
        workout.start = start;
        workout.end = start + seconds * 1000L;
        workout.calories = calories;
        workout.type = type;
        workout.plan = plan;
        workout.day = day;
        db.insertWorkout(new HistoryRecord(workout));
    }

    private Calendar at(int date, int hour, int minute) {
        Calendar cal = (Calendar) today.clone();
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static long monthStart(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, so the result is midnight on the 1st in the default time
        // zone.
        cal.clear();
        cal.set(year, month, 1);
        return cal.getTimeInMillis();
    }

    private String day(int date) {
        // Noon keeps the day away from any time-zone edge; only day and month are formatted, as in
        // the row's text.
        return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(at(date, 12, 0).getTime());
    }

    private static String totals(HistoryActivity history) {
        return ((TextView) history.findViewById(R.id.txt_duration)).getText() + " "
                + ((TextView) history.findViewById(R.id.txt_calories)).getText();
    }

    /** The texts of a list row as the list binds it. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        // The holder is created and bound by hand, so the text does not depend on which rows the
        // list has laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        // Drops the leading "|" that texts puts before each TextView.
        return texts(holder.itemView).substring(1);
    }

    private static String texts(View view) {
        if (view instanceof TextView) return "|" + ((TextView) view).getText();
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** The colour the calendar paints left of the number of the given day on screen. */
    private static int dayColor(HistoryActivity history, Calendar day) {
        View cell = find(history.findViewById(R.id.calendarView), CalendarDay.from(day));
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        // Samples at a sixth of the width, left of the centred number, halfway down.
        return bitmap.getPixel(cell.getWidth() / 6, cell.getHeight() / 2);
    }

    private static View find(View view, CalendarDay day) {
        try {
            // DayView is matched by its simple class name and read through its getDate method by
            // reflection, and hidden DayViews are skipped.
            if (view.getClass().getSimpleName().equals("DayView") && view.isShown()) {
                java.lang.reflect.Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                // A DayView that does not match ends this branch with null; its children are not
                // searched.
                return day.equals(date.invoke(view)) ? view : null;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View found = null;
        // The loop stops at the first match.
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), day);
        }
        return found;
    }
}
