/*
 * Checks the report screen opened from MainActivity's menu, and its weight-entry dialog, against
 * the real WorkoutDatabase and AppPreferences. setUp starts the app, and the helpers seed finished
 * workouts and per-day weights straight into the database, in the shape the app's screens store
 * them. open() then builds ReportActivity from the intent the menu click started. text() joins
 * several TextViews with "/", so one assertion covers a whole card. The dialog tests type values,
 * press Save and read the resulting toast; bmiBands drives BMIView on its own.
 */
package com.altevan.fitness.homeworkout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.activity.ReportActivity;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.BodyStats;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The report from the main menu: totals, weight chart and figures, the BMI card and the weight dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReportBmiTest {

    /**
     * Recreated by setUp for every test; db and prefs are what the report reads and the dialog
     * writes.
     */
    private MainActivity main;
    private WorkoutDatabase db;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        main = Host.start().get();
        // The helpers write to this instance what the report later reads, so the assertions depend
        // on it being the app's own database.
        db = WorkoutDatabase.getInstance(main, "workout.db");
        prefs = new AppPreferences(main);
    }

    @Test
    public void reportShowsTotalsWeightChartAndBmi() {
        // Totals: 2 workouts; 2500 + 1500 = 4000 calories shown as 4.0; 125 + 60 = 185 s shown as
        // 3 min 5 s.
        addWorkout(125, 2500);
        addWorkout(60, 1500);
        // Ids 19000 and 19001 are day numbers, the same kind of id a saved entry gets from today's
        // date, and the chart uses them as x.
        addWeight(19000, 80f);
        addWeight(19001, 70f);
        ReportActivity report = open();

        assertEquals("2/4.0/3/5", text(report, R.id.txt_workout_n, R.id.txt_calories, R.id.txt_minute, R.id.txt_seconds));
        LineDataSet points = chart(report);
        assertEquals(2, points.getEntryCount());
        assertEquals(19001f, points.getEntryForIndex(1).getX(), 0f);
        assertEquals(70f, points.getEntryForIndex(1).getY(), 0f);
        // Highest and lowest come from the stored rows, and Current is the last weight set.
        assertEquals("Highest: 80.0 Kg/Lowest: 70.0 Kg/Ideal weight: 70.1 Kg/Current: 70.0 Kg", text(report,
                R.id.txt_highest_weight, R.id.txt_lowest_weight, R.id.txt_good_weight, R.id.txt_recent_weight));
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.86, shown as 22.9.
        assertEquals("BMI: 22.9 (Kg/m2)/Healthy weight", text(report, R.id.txt_bmi_cal, R.id.txt_status_bmi));
    }

    @Test
    public void unitSwitchesRedrawReportAndBmiCard() {
        addWeight(19000, 80f);
        ReportActivity report = open();

        report.findViewById(R.id.txt_lbs).performClick();
        // Switching to lbs redraws the chart points, e.g. 80 kg × 2.2046 ≈ 176.37.
        assertEquals(176.37f, chart(report).getEntryForIndex(0).getY(), 0.01f);
        assertEquals("Ideal weight: 154.6 Lbs/Current: 176.4 Lbs/176.4 Lbs",
                text(report, R.id.txt_good_weight, R.id.txt_recent_weight, R.id.edt_weight));
        report.findViewById(R.id.txt_ft).performClick();
        // 175 cm ≈ 5.74 ft is shown as 5.7, and 175 / 2.54 ≈ 68.9 in.
        assertEquals("5.7 Ft", text(report, R.id.edt_height));
        report.findViewById(R.id.txt_inc).performClick();
        assertEquals("68.9 In", text(report, R.id.edt_height));
        report.findViewById(R.id.txt_kg).performClick();
        // Back in kg, 80 / 3.0625 ≈ 26.1.
        assertEquals("Highest: 80.0 Kg/80.0 Kg/BMI: 26.1 (Kg/m2)",
                text(report, R.id.txt_highest_weight, R.id.edt_weight, R.id.txt_bmi_cal));
        // Unit switches change only the display; the stored weight and height stay in kg and cm.
        assertEquals("80.0 175.0", prefs.getCurrentWeight() + " " + prefs.getCurrentHeight());
    }

    @Test
    public void weightDialogRefusesEmptyAndOutOfRangeValues() {
        ReportActivity report = open();
        EnterWeightDialog dialog = openDialog(report);

        // Empty and over-range values each produce a toast naming the field, and the dialog stays
        // open.
        assertEquals("Invalid weight", save(dialog, "", "175"));
        assertEquals("Invalid weight", save(dialog, "501", "175"));
        assertEquals("Invalid height", save(dialog, "70", ""));
        assertEquals("Invalid height", save(dialog, "70", "79"));
        assertTrue(dialog.isAdded());
        assertTrue(db.getUserStatuses().isEmpty());
        // The weight preference keeps its earlier value of 65, since nothing was saved.
        assertEquals(65f, prefs.getCurrentWeight(), 0f);
    }

    @Test
    public void validEntryIsStoredInKgAndCmAsTodaysRow() {
        ReportActivity report = open();
        EnterWeightDialog dialog = openDialog(report);
        dialog.txtLbs.performClick();
        dialog.txtFt.performClick();
        // The default 65 kg is shown as 65 × 2.2046 ≈ 143.3 lbs once lbs is selected.
        assertEquals("143.3 5.7", dialog.edtWeight.getText() + " " + dialog.edtHeight.getText());

        // A null toast means Save raised no error. 176.4 lbs ≈ 80.01 kg, and 6 ft = 182.88 cm.
        assertNull(save(dialog, "176.4", "6"));
        assertNull(report.getSupportFragmentManager().findFragmentByTag("enter_weight"));
        List<BodyStats> rows = db.getUserStatuses();
        assertEquals(1, rows.size());
        // The row id is today's day number since the epoch, so a second save on the same day would
        // target the same id.
        assertEquals(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) + " 80.01 182.88 80.01 182.88",
                String.format(Locale.US, "%d %.2f %.2f %.2f %.2f", rows.get(0).id, rows.get(0).weightKg,
                        rows.get(0).heightCm, prefs.getCurrentWeight(), prefs.getCurrentHeight()));
        // BMI 80.01 / 1.8288² ≈ 80.01 / 3.345 ≈ 23.9, with the display kept in the units chosen in
        // the dialog.
        assertEquals("Current: 176.4 Lbs/176.4 Lbs/6.0 Ft/BMI: 23.9 (Kg/m2)",
                text(report, R.id.txt_recent_weight, R.id.edt_weight, R.id.edt_height, R.id.txt_bmi_cal));
    }

    @Test
    public void validationBoundsInEveryUnit() {
        EnterWeightDialog dialog = openDialog(open());
        // Accepted ranges are 15–500 kg and 80–250 cm; empty and non-numeric input are refused.
        assertEquals("15 500", accepted(dialog, true, "", "abc", "14.9", "15", "500", "500.1"));
        assertEquals("80 250", accepted(dialog, false, "", "abc", "79.9", "80", "250", "250.1"));
        dialog.txtLbs.performClick();
        // The limits in other units follow from the kg and cm limits: 15 kg ≈ 33.07 lbs, so 33 is
        // refused and 33.1 accepted. Likewise 80 cm ≈ 2.62 ft ≈ 31.50 in, and 250 cm ≈ 8.20 ft ≈
        // 98.43 in.
        assertEquals("33.1 1102.3", accepted(dialog, true, "33", "33.1", "1102.3", "1102.4"));
        dialog.txtFt.performClick();
        assertEquals("2.7 8.2", accepted(dialog, false, "2.6", "2.7", "8.2", "8.3"));
        dialog.txtInc.performClick();
        assertEquals("31.5 98.4", accepted(dialog, false, "31.4", "31.5", "98.4", "98.5"));
    }

    @Test
    public void bmiBands() {
        BMIView view = new BMIView(main, null);
        view.setHeight(2f);
        // At a height of 2, weight / 4 gives 16, 17, 18.5, 25, 30, 35 and 40 at the chosen edges.
        // The labels show that each edge value falls in the upper band, e.g. 63.9 → 15.98 is
        // severely underweight and 64 → 16 is very underweight.
        float[] weights = {40f, 63.9f, 64f, 68f, 73.9f, 74f, 99.9f, 100f, 120f, 140f, 160f, 200f};
        StringBuilder labels = new StringBuilder();
        for (float weight : weights) {
            view.setWeight(weight);
            labels.append(view.getBodyDescription()).append(", ");
        }
        assertEquals("Severely underweight, Severely underweight, Very underweight, Underweight, Underweight, "
                + "Healthy weight, Healthy weight, Overweight, Moderately obese, Severely obese, Very severely obese, "
                + "Very severely obese, ", labels.toString());
    }

    private ReportActivity open() {
        shadowOf(main).clickMenuItem(R.id.action_report);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the new report posts, such as filling the chart, before the caller reads
        // views.
        idle();
        return report;
    }

    private static EnterWeightDialog openDialog(ReportActivity report) {
        // Tapping the weight field opens the dialog under the tag "enter_weight", which is how it
        // is found here.
        report.findViewById(R.id.edt_weight).performClick();
        idle();
        return (EnterWeightDialog) report.getSupportFragmentManager().findFragmentByTag("enter_weight");
    }

    /** Types the values, taps Save and returns the message shown, or null if none. */
    private static String save(EnterWeightDialog dialog, String weight, String height) {
        // Clears earlier toasts, so a null result means this Save showed none.
        ShadowToast.reset();
        dialog.edtWeight.setText(weight);
        dialog.edtHeight.setText(height);
        dialog.btnEnterWeight.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The values the dialog's weight (or height) check lets through. */
    private static String accepted(EnterWeightDialog dialog, boolean weight, String... values) {
        StringBuilder accepted = new StringBuilder();
        for (String value : values) {
            (weight ? dialog.edtWeight : dialog.edtHeight).setText(value);
            // Calls the checks directly without pressing Save, so nothing is stored while the
            // limits are probed.
            if (weight ? dialog.isValidWeight() : dialog.isValidHeight()) accepted.append(' ').append(value);
        }
        // trim() drops the space before the first accepted value; the result is empty if none
        // passed.
        return accepted.toString().trim();
    }

    /** Stores a finished workout as WorkoutActivity does. */
    private void addWorkout(int seconds, int calories) {
        HistoryWorkoutObject workout = new HistoryWorkoutObject();
        // Only end is set, and the report's 3 min 5 s total for 125 s and 60 s shows that these
        // rows count as their end value in seconds.
        workout.end = seconds * 1000L;
        workout.calories = calories;
        db.insertWorkout(new HistoryRecord(workout));
    }

    /** Stores a day's weight (175 cm) as the weight dialog does. */
    private void addWeight(int day, float kg) {
        BodyStats stats = new BodyStats();
        stats.id = day;
        stats.weightKg = kg;
        stats.heightCm = 175f;
        db.saveUserStatus(stats);
        // Also updates the current-weight preference, which the report's Current and BMI figures
        // follow.
        prefs.setCurrentWeight(kg);
    }

    private static LineDataSet chart(ReportActivity report) {
        return ((LineChart) report.findViewById(R.id.line_chart)).getData().getDataSetByIndex(0);
    }

    /** The texts of the given views, joined by "/". */
    private static String text(ReportActivity report, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append('/').append(((TextView) report.findViewById(id)).getText());
        // substring(1) drops the leading "/"; called with no ids, it would throw on the empty
        // builder.
        return texts.substring(1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
