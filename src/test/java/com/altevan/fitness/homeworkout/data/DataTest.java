/*
 * Checks what AssetDataLoader reads from the shipped JSON assets and what WorkoutDatabase stores
 * and gives back. setUp runs Host.newProcess, which nulls both singletons, so each getInstance in
 * a test builds a new instance. The loader tests assert fixed counts and names from the assets;
 * the database tests insert rows, read them back, and in the last two follow the copy of the
 * database file from the assets and the db_version preference that records it.
 */
package com.altevan.fitness.homeworkout.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.model.BodyStats;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.Exercise;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.model.WorkoutDay;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped assets as AssetDataLoader reads them, and what WorkoutDatabase stores. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Context context;

    @Before
    public void setUp() {
        // Clears the singletons before anything touches them, so no instance is left over from a
        // previous test.
        Host.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    private WorkoutDatabase database() {
        return WorkoutDatabase.getInstance(context, "workout.db");
    }

    @Test
    public void loaderReadsCategoriesPlanDaysAndSingleWorkout() {
        AssetDataLoader loader = AssetDataLoader.getInstance(context, "HOME_WORKOUT");
        List<Category> categories = loader.getCategories();
        // Six entries, counting the two title entries of type 0.
        assertEquals(6, categories.size());
        Category plan = categories.get(1);
        assertEquals(1, plan.type);
        assertEquals("Full Body Beginner", plan.name);

        // loadPlans gives one WorkoutDay per day of the plan: 14 for the beginner plan.
        List<WorkoutDay> days = loader.loadPlans(plan.plan);
        assertEquals(14, days.size());
        assertEquals("Jumping Jacks", days.get(0).exercises.get(0).exercise.name);
        assertEquals(20, days.get(0).exercises.get(0).count);
        assertEquals("s", days.get(0).exercises.get(0).exercise.unit);
        assertEquals("", days.get(0).exercises.get(1).exercise.unit);

        // Entry 4 is the single Abs workout; loadPlan reads it as one WorkoutDay.
        WorkoutDay abs = loader.loadPlan(categories.get(4).plan);
        assertEquals("Abs Workout", abs.name);
        assertEquals(4, abs.exercises.size());
        assertEquals("Mountain Climbers", abs.exercises.get(0).exercise.name);
        assertEquals(30, abs.exercises.get(0).count);

        // Every shipped JSON file comes back whole: a cut file would not parse and give an empty list.
        // History finds a workout's category by its id, so each id is the entry's position.
        assertEquals(8, loader.loadExercises().size());
        assertEquals(5, loader.getVoicePhrases().size());
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.type != 0) {
                // Title entries, type 0, are exempt from the id rule.
                assertEquals(i, category.id);
            }
            if (category.type == 1) {
                // The category name is the failure message, so a mismatch names the plan whose day
                // count differs from its total.
                assertEquals(category.name, category.total, loader.loadPlans(category.plan).size());
            } else if (category.type == 2) {
                assertTrue(category.name, loader.loadPlan(category.plan).exercises.size() > 0);
            }
        }
    }

    @Test
    public void exercisesAndPhrasesFollowTheChosenLanguage() {
        AssetDataLoader loader = AssetDataLoader.getInstance(context, "HOME_WORKOUT");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ST_LANGUAGE", "fr_FR").putString("TTS_LANGUAGE", "fr_FR").commit();
        assertEquals("Pompes", loader.loadExercises().get(1).name);
        assertEquals("Repos", loader.getVoicePhrases().get(2));
        // A language with no exercise file or phrases falls back to English.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ST_LANGUAGE", "de_DE").putString("TTS_LANGUAGE", "de_DE").commit();
        assertEquals("Push-ups", loader.loadExercises().get(1).name);
        assertEquals("Take a rest", loader.getVoicePhrases().get(2));
    }

    @Test
    public void reminderInsertedUpdatedSwitchedAndDeleted() {
        WorkoutDatabase db = database();
        Reminder reminder = new Reminder();
        reminder.time = "07:30";
        // 0b0011111 is 31, bits 0 to 4 set.
        reminder.days = 0b0011111;
        reminder.enabled = 1;
        // insertReminder returns the new row's id, which later updates and the delete need.
        reminder.id = db.insertReminder(reminder);
        Reminder other = new Reminder();
        other.id = db.insertReminder(other);
        // The first inserted reminder comes back first.
        Reminder stored = db.getReminders().get(0);
        assertEquals(reminder.id, stored.id);
        assertEquals("07:30", stored.time);
        assertEquals(0b0011111, stored.days);
        assertEquals(1, stored.enabled);

        reminder.time = "08:00";
        db.updateReminder(reminder);
        assertEquals("08:00", db.getReminders().get(0).time);
        // Only the enabled flag changes here; time and days stay.
        db.updateReminderActive(reminder.id, 0);
        assertEquals(0, db.getReminders().get(0).enabled);
        db.deleteReminder(reminder.id);
        assertEquals(1, db.getReminders().size());
        assertEquals(other.id, db.getReminders().get(0).id);
    }

    @Test
    public void bodyStatsKeepOneRowPerDay() {
        WorkoutDatabase db = database();
        // The id acts as the day, so a second save for day 20000 replaces the row and keeps the
        // later weight, 68.5.
        db.saveUserStatus(stats(20000, 70f));
        db.saveUserStatus(stats(20000, 68.5f));
        List<BodyStats> rows = db.getUserStatuses();
        assertEquals(1, rows.size());
        assertEquals(68.5f, rows.get(0).weightKg, 0.001f);
        assertEquals(175f, rows.get(0).heightCm, 0.001f);
        // A different day adds a second row.
        db.saveUserStatus(stats(20001, 68f));
        assertEquals(2, db.getUserStatuses().size());
    }

    @Test
    public void workoutRecordGivesBackTheWorkout() {
        HistoryWorkoutObject workout = new HistoryWorkoutObject();
        workout.type = 2;
        workout.plan = 4;
        workout.start = 1700000000000L;
        workout.end = workout.start + 125900;
        workout.calories = 5400;
        workout.exercises.add(new Exercise(workout.start, workout.start + 30000, 2000));
        database().insertWorkout(new HistoryRecord(workout));

        List<HistoryRecord> rows = database().getWorkouts();
        assertEquals(1, rows.size());
        // 125900 ms is stored as 125 s; the 900 ms are dropped, not rounded up.
        assertEquals(125, rows.get(0).duration);
        assertEquals(5400, rows.get(0).calories);
        // The start time is stored as the decimal string of its milliseconds.
        assertEquals("1700000000000", rows.get(0).startTime);
        HistoryWorkoutObject back = rows.get(0).getWorkout();
        assertEquals(2, back.type);
        assertEquals(4, back.plan);
        assertEquals(workout.end, back.end);
        // getWorkout rebuilds the whole object, down to each exercise's pause.
        assertEquals(2000, back.exercises.get(0).pause);
    }

    /** Stored rows survive a restart; only a changed db_version replaces the file with the asset. */
    @Test
    public void storedDataSurvivesRestartUntilDatabaseVersionChanges() {
        // The first start creates the database file; the rows below are written into it.
        Host.start();
        Reminder reminder = new Reminder();
        reminder.time = "06:45";
        database().insertReminder(reminder);
        database().saveUserStatus(stats(20000, 72f));
        HistoryWorkoutObject workout = new HistoryWorkoutObject();
        workout.end = 60000;
        database().insertWorkout(new HistoryRecord(workout));

        // A second start clears the singletons and reopens the same file; the 60000 ms workout
        // shows as 1 workout and 1 minute.
        MainActivity main = Host.start().get();
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_workout_n)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_minute)).getText().toString());
        assertEquals("06:45", database().getReminders().get(0).time);
        assertEquals(72f, database().getUserStatuses().get(0).weightKg, 0.001f);

        // A db_version of 5 differs from the version the app records, 6, so the next start
        // replaces the file with the asset and drops the stored rows.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("db_version", 5).commit();
        Host.start();
        assertEquals(0, database().getReminders().size());
        assertEquals(0, database().getWorkouts().size());
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(context).getInt("db_version", 0));
    }

    /** A copy from the assets that fails records no version, so the next start copies again. */
    @Test
    public void failedCopyRecordsNoVersion() {
        // No asset by this name exists, so the copy fails and db_version is never written.
        WorkoutDatabase.getInstance(context, "missing.db");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("db_version"));
    }

    private static BodyStats stats(int day, float weightKg) {
        BodyStats stats = new BodyStats();
        stats.id = day;
        stats.weightKg = weightKg;
        stats.heightCm = 175f;
        return stats;
    }
}
