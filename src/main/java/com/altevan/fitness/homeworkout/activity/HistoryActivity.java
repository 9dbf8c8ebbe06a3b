/*
 * Shows the user's workout history. All saved workout records are read once from the workout
 * database into workoutHistory, and every day that has a record gets a marker on a month calendar,
 * with today highlighted separately. Below the calendar, a list shows the records of one month
 * together with that month's total duration and calories. getWorkoutsForMonth builds the list and,
 * as side effects, writes the month title and the two total fields. Each caller therefore reads
 * the totals only after calling it, both at startup and whenever the calendar changes month.
 */
package com.altevan.fitness.homeworkout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.HistoryWorkoutObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity {
    MaterialCalendarView calendarView;

    WorkoutDatabase database;
    List<HistoryRecord> workoutHistory;

    HistoryAdapter adapter;
    RecyclerView historyList;

    TextView monthText;
    TextView durationText;
    TextView caloriesText;

    /**
     * Running totals for the month last passed to getWorkoutsForMonth, which resets and refills
     * them on every call. Duration is in seconds and calories are in thousandths of a kcal.
     */
    int totalDuration;
    int totalCalories;

    AdView bannerAd;

    AppPreferences prefs;

    List<Category> categories;
    /**
     * All formats use the default locale. Durations show as minutes and seconds, the minutes going
     * past 59: 3725 s shows as 62:05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault());
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Loads the category list from the app assets. The adapter picks a plan's name from this list
     * by using the record's plan number as an index. The list then starts on the month of the
     * current date.
     */
    @SuppressLint("DefaultLocale")
    private void setupList() {
        AssetDataLoader loader = new AssetDataLoader(this);
        categories = loader.getCategories();
        adapter = new HistoryAdapter();
        historyList.setAdapter(adapter);
        historyList.setLayoutManager(new GridLayoutManager(this, 1));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_divider));
        historyList.addItemDecoration(dividerItemDecoration);
        historyList.setNestedScrollingEnabled(false);
        Calendar calendar = Calendar.getInstance();
        List<HistoryRecord> monthWorkouts = getWorkoutsForMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        adapter.setItems(monthWorkouts);
        durationText.setText(String.format("%02d:%02d", totalDuration / 60, totalDuration % 60));
        // Calories are divided by 1000 and rounded to a whole number, so 250400 is shown as "250
        // kcal".
        caloriesText.setText(String.format("%.0f kcal", totalCalories / 1000f));
    }

    /**
     * Needs workoutHistory to be loaded first. Several workouts on the same day give equal
     * CalendarDay values, and these collapse into one marked day inside the decorator's set.
     */
    private void setupCalendar() {
        calendarView.addDecorator(new TodayDecorator());
        List<CalendarDay> list = new ArrayList<>();
        for (HistoryRecord record : workoutHistory) {
            // The record's start time is read as milliseconds since the epoch and reduced to a
            // calendar day in the default time zone.
            list.add(CalendarDay.from(new Date(Long.valueOf(record.startTime))));
        }
        WorkoutDayDecorator decorator = new WorkoutDayDecorator(list);
        calendarView.addDecorator(decorator);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                List<HistoryRecord> monthWorkouts = getWorkoutsForMonth(date.getMonth(), date.getYear());
                // The listener can be registered before setupList creates the adapter, so a month
                // change that arrives earlier only updates the title and totals.
                if (adapter != null) {
                    adapter.setItems(monthWorkouts);
                }
                durationText.setText(String.format("%02d:%02d", totalDuration / 60, totalDuration % 60));
                caloriesText.setText(String.format("%.0f kcal", totalCalories / 1000f));
            }
        });
    }

    /**
     * Returns the records whose start time falls in the given month, using the half-open range
     * from the first of that month up to the first of the next. month is a Calendar.MONTH index.
     * Setting the title text and the totals are side effects of this call.
     */
    List<HistoryRecord> getWorkoutsForMonth(int month, int year) {
        List<HistoryRecord> result = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, year);
        start.set(Calendar.MONTH, month);
        start.set(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        monthText.setText(monthFormat.format(new Date(start.getTimeInMillis())));
        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, year);
        // Calendar is lenient, so month 11 plus 1 rolls over into the first month of the following
        // year and the range for the last month of a year still ends correctly.
        end.set(Calendar.MONTH, month + 1);
        end.set(Calendar.DATE, 1);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        Log.d("HAHA", dateFormat.format(start.getTime()) + " vs " + dateFormat.format(end.getTime()));
        // Totals are reset here so that each month's figures do not add onto the previous month's.
        totalDuration = 0;
        totalCalories = 0;
        for (HistoryRecord record : workoutHistory) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.valueOf(record.startTime));

            // The start is inclusive and the end is exclusive, so a workout that begins exactly at
            // midnight on the first of the next month belongs to the next month, not this one.
            if (cal.compareTo(start) >= 0 && cal.compareTo(end) < 0) {
                totalDuration += record.duration;
                totalCalories += record.calories;
                result.add(record);
            }
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved app language by its first two characters before any resources are
        // loaded, the same way the other screens do.
        String settingLang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("ST_LANGUAGE", "");
        if (!settingLang.isEmpty()) {
            settingLang = settingLang.substring(0, 2);
        }
        super.attachBaseContext(LocaleHelper.setLocale(newBase, settingLang));
    }

    void loadBannerAd() {
        // prefs is created here, and this is the only place in this class that creates it.
        prefs = new AppPreferences(this);
        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.setVisibility(View.GONE);
        if (prefs.isShowAds() && prefs.isOkSplash()) {
            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        historyList = (RecyclerView) findViewById(R.id.rc_history);
        historyList.setNestedScrollingEnabled(false);
        monthText = (TextView) findViewById(R.id.txt_month);
        durationText = (TextView) findViewById(R.id.txt_duration);
        caloriesText = (TextView) findViewById(R.id.txt_calories);
        database = WorkoutDatabase.getInstance(this, "workout.db");
        workoutHistory = database.getWorkouts();
        // Reverses the database order in place. The calendar and every month list are built from
        // this reversed list, so the list shows records in this reversed order.
        Collections.reverse(workoutHistory);
        // Both the calendar and the list read workoutHistory, so the database must be read first.
        setupCalendar();
        setupList();
        loadBannerAd();
    }

    /**
     * Keeps its own list of records. setItems clears it and copies the given records in, so later
     * changes to the caller's list do not show until the next setItems call.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        List<HistoryRecord> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new HistoryViewHolder(view);
        }

        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {

            HistoryRecord record = items.get(position);
            HistoryWorkoutObject workout = record.getWorkout();
            // The row time comes from the workout object's start, while the month filter uses the
            // record's startTime.
            holder.timeText.setText(dateFormat.format(new Date(workout.start)));
            holder.durationText.setText(String.format("%02d:%02d", record.duration / 60, record.duration % 60));
            holder.caloriesText.setText(String.format("%.0f kcal", record.calories / 1000f));
            // A type 1 workout shows the plan name with its day, for example the plan name
            // followed by " - DAY 3". A type 2 workout shows only the plan name. For any other
            // type the name is not set here.
            if (workout.type == 1) {
                holder.planNameText.setText(categories.get(workout.plan).name + " - DAY " + workout.day);
            } else if (workout.type == 2) {
                holder.planNameText.setText(categories.get(workout.plan).name);
            }
        }

        void setItems(List<HistoryRecord> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView timeText;
            TextView durationText;
            TextView planNameText;
            TextView caloriesText;

            HistoryViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.txt_time);
                durationText = (TextView) itemView.findViewById(R.id.txt_duration);
                planNameText = (TextView) itemView.findViewById(R.id.txt_plan_name);
                caloriesText = (TextView) itemView.findViewById(R.id.txt_calories);
            }
        }
    }

    /**
     * Highlights the single day captured when the decorator is created. If the screen stays open
     * past midnight, the highlight stays on that earlier day.
     */
    public class TodayDecorator implements DayViewDecorator {

        private final Calendar today;
        private CalendarDay selectedDay;

        TodayDecorator() {
            today = Calendar.getInstance();
            selectedDay = CalendarDay.today();
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            day.copyTo(today);
            return selectedDay != null && day.equals(selectedDay);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_high_light_color));
        }
    }


    /**
     * Gives every day in the set a filled circle. The check is a hash lookup on CalendarDay, so it
     * matches by day regardless of the time the workout started.
     */
    private class WorkoutDayDecorator implements DayViewDecorator {
        private final HashSet<CalendarDay> workoutDays;

        WorkoutDayDecorator(Collection<CalendarDay> dates) {
            workoutDays = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return workoutDays.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_full_color));
        }
    }

}
