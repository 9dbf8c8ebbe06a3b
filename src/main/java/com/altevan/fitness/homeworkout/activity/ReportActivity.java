/*
 * Shows the user's weight history as a line chart, with workout totals and weight figures.
 * onCreate runs initViews, which creates the preferences and database helpers, sums the workout
 * history into time, calorie and count labels, and configures the chart through setupChart.
 * updateReport then reads the weight records, plots them with days since the epoch on the x axis,
 * and fills the good, recent, lowest and highest weight labels in the chosen unit. updateReport
 * runs again whenever BMIFragment reports a change through onBmiAction, so it clears earlier chart
 * values first. The banner ad is set up last and stays hidden until an ad loads.
 */
package com.altevan.fitness.homeworkout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.fragment.BMIFragment;
import com.altevan.fitness.homeworkout.model.BodyStats;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.ui.EnterWeightDialog;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReportActivity extends AppCompatActivity implements BMIFragment.OnBmiListener, EnterWeightDialog.WeightListener {

    AppPreferences settings;
    WorkoutDatabase database;
    /**
     * Reloaded from the database on each updateReport; each record's id becomes its x value on the
     * chart.
     */
    List<BodyStats> weightRecords;
    /**
     * Read once in initViews and only used there for the totals.
     */
    List<HistoryRecord> workoutRecords;

    private LineChart chart;

    private TextView chartYLabel;
    private TextView highestWeightText;
    private TextView lowestWeightText;
    private TextView goodWeightText;
    private TextView recentWeightText;

    /**
     * Needs initViews to have run first, because it uses settings, database and chart. It can be
     * called repeatedly, and each call rebuilds the whole data set from the database.
     */
    private void updateReport() {
        // Without this, a refresh after onBmiAction would draw over values left from the previous
        // call.
        if (chart.getData() != null)  chart.clearValues();
        chartYLabel.setText(settings.getWeightUnitLabel());
        weightRecords = database.getUserStatuses();
        // With no stored records, a record dated today with 65 kg and 175 cm is added to the
        // returned list. This gives the chart one point and keeps the last-element lookup below
        // from failing.
        if (weightRecords.size() == 0) {
            BodyStats newStatus = new BodyStats();
            // Milliseconds are turned into whole days since the epoch, the same unit the x-axis
            // formatter turns back into a date.
            newStatus.id = (int) TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().getTimeInMillis());
            newStatus.weightKg = 65;
            newStatus.heightCm = 175;
            weightRecords.add(newStatus);
        }

        ArrayList<Entry> values = new ArrayList<>();
        // Both extremes start outside any real weight, so the first record sets both; a single 65
        // kg record gives lowest = highest = 65.
        float highestWeight = 0;
        float lowestWeight = 1000;
        for (int i = 0; i < weightRecords.size(); i++) {
            float val;
            val = weightRecords.get(i).weightKg;
            // Values are converted before the extremes are taken, so the lowest and highest labels
            // are in the display unit: 70 kg is plotted as 154.32 lb.
            if (!settings.isKg()) {
                val = weightRecords.get(i).weightKg * 2.20462f;
            }
            if (val > highestWeight) highestWeight = val;
            if (val < lowestWeight) lowestWeight = val;
            float x = weightRecords.get(i).id;
            values.add(new Entry(x, val));
        }

        LineDataSet set1;
        set1 = new LineDataSet(values, "");
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setColor(getResources().getColor(R.color.colorWorkout));

        set1.setValueTextColor(getResources().getColor(R.color.Red));
        set1.setLineWidth(2f);
        set1.setDrawCircles(true);
        set1.setDrawValues(true);
        set1.setFillAlpha(100);
        set1.setFillColor(getResources().getColor(R.color.Red));
        set1.setHighLightColor(getResources().getColor(R.color.DarkGreen));
        set1.setDrawCircleHole(true);

        LineData data = new LineData(set1);
        data.setValueTextColor(Color.RED);
        data.setValueTextSize(9f);

        chart.setData(data);
        // With x in days, at most 20 days of records are visible at once, and the rest is reached
        // by dragging.
        chart.setVisibleXRangeMaximum(20);
        chart.moveViewToX(17760f);

        float height = settings.getCurrentHeightMeters();
        // A BMI of 22.9 times height squared: 1.75 m gives 3.0625 × 22.9 = 70.13 kg, or about
        // 154.6 lb after the conversion below.
        float goodWeight = height * height * 22.9f;
        // The recent weight is whatever record comes last in the list as returned by
        // getUserStatuses.
        float recentWeight = weightRecords.get(weightRecords.size() - 1).weightKg;
        if (!settings.isKg()) {
            goodWeight = goodWeight * 2.20462f;
            recentWeight = weightRecords.get(weightRecords.size() - 1).getWeightInPounds();
        }
        // Each template takes a float and then the unit label.
        goodWeightText.setText(String.format(getString(R.string.txt_good_weight), goodWeight, settings.getWeightUnitLabel()));
        recentWeightText.setText(String.format(getString(R.string.txt_recent_weight), recentWeight, settings.getWeightUnitLabel()));
        lowestWeightText.setText(String.format(getString(R.string.txt_lowest_weight), lowestWeight, settings.getWeightUnitLabel()));
        highestWeightText.setText(String.format(getString(R.string.txt_highest_weight), highestWeight, settings.getWeightUnitLabel()));
    }

    /**
     * Also computes the workout totals, which are shown once and not refreshed by updateReport.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void initViews() {
        settings = new AppPreferences(this);
        database = WorkoutDatabase.getInstance(ReportActivity.this, "workout.db");
        chartYLabel = (TextView) findViewById(R.id.txt_chart_y);
        highestWeightText = (TextView) findViewById(R.id.txt_highest_weight);
        lowestWeightText = (TextView) findViewById(R.id.txt_lowest_weight);
        goodWeightText = (TextView) findViewById(R.id.txt_good_weight);
        recentWeightText = (TextView) findViewById(R.id.txt_recent_weight);
        TextView minuteText = (TextView) findViewById(R.id.txt_minute);
        TextView workoutNumText = (TextView) findViewById(R.id.txt_workout_n);
        TextView caloriesText = (TextView) findViewById(R.id.txt_calories);
        TextView secondsText = (TextView) findViewById(R.id.txt_seconds);
        workoutRecords = database.getWorkouts();
        int totalSeconds = 0;
        float totalCalories = 0;
        // Durations are summed as seconds and calories as stored; an empty history leaves both at
        // zero.
        for (HistoryRecord record : workoutRecords) {
            totalSeconds += record.duration;
            totalCalories += record.calories;
        }

        // 125 seconds in total shows 2 in the minute label and 5 in the seconds label.
        minuteText.setText(String.format("%d", totalSeconds / 60));
        secondsText.setText(String.format("%d", totalSeconds % 60));
        // The calorie total is divided by 1000 and shown with one decimal, so 2500 becomes "2.5".
        caloriesText.setText(String.format("%.1f", totalCalories / 1000));
        workoutNumText.setText("" + workoutRecords.size());
        setupChart();
    }

    /**
     * Must run before updateReport, because it assigns the chart field that updateReport reads.
     */
    private void setupChart() {
        chart = (LineChart) findViewById(R.id.line_chart);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        // Scaling is off, so only dragging moves the view, within the 20-unit window set in
        // updateReport.
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setViewPortOffsets(10f, 10f, 10f, 10f);
        chart.invalidate();
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.RED);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(getResources().getColor(R.color.Black));
        xAxis.setCenterAxisLabels(true);
        // Granularity 1 keeps the x labels at least one day apart.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            // A date on 5 March is formatted as "05/3".
            private SimpleDateFormat formatter = new SimpleDateFormat("dd/M", Locale.getDefault());

            // x values are days since the epoch
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                long millis = TimeUnit.DAYS.toMillis((long) value);
                return formatter.format(new Date(millis));
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The left axis never starts below 20, whatever the weights are.
        leftAxis.setAxisMinimum(20f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(getResources().getColor(R.color.Black));

        // Only the left axis draws its labels.
        chart.getAxisRight().setEnabled(false);

    }

    /**
     * The saved ST_LANGUAGE value is applied before the activity's resources are created, so the
     * layout is inflated in that language.
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preferences.getString("ST_LANGUAGE", "");
        if (!language.isEmpty()) {
            // Only the first two characters are passed on, so "pt_BR" becomes "pt".
            language = language.substring(0, 2);
        }
        final Context context = LocaleHelper.setLocale(newBase, language);
        super.attachBaseContext(context);
    }

    AdView adView;

    /**
     * A request is made only when AppPreferences reports both isShowAds and isOkSplash.
     * SplashActivity sets that splash flag on start and clears it on an icon tap.
     */
    void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);

        // The ad view stays hidden unless onAdLoaded fires, so a failed or skipped request leaves
        // no empty space.
        adView.setVisibility(View.GONE);
        if (settings.isShowAds() && settings.isOkSplash()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Called by BMIFragment after the user changes BMI data, so the chart and labels reread the
     * database.
     */
    @Override
    public void onBmiAction() {
        updateReport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews sets up the fields and chart that updateReport uses, and
        // setupAdView needs settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
        updateReport();
        setupAdView();
    }



}
