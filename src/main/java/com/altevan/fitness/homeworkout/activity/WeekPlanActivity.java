/*
 * Shows one training plan as rows of weeks, with a progress bar and a button for the next day.
 * loadPlan reads the category and ENCODE_KEY from the intent extras, loads the plan's days through
 * AssetDataLoader, and reads the finished-day count from AppPreferences. WeekPlanAdapter then
 * draws each day as done, next or pending. A tap on a day at most one past the progress opens it
 * through openDay; a later day shows a dialog offering the next due day instead. loadPlan runs on
 * create and on every restart. When all days are done, it offers to reset the progress to zero.
 */
package com.altevan.fitness.homeworkout.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class WeekPlanActivity extends AppCompatActivity {

    RecyclerView weekList;
    Button gotoButton;
    ProgressBar progressBar;
    TextView progressText;

    /**
     * Length of the plan in days, taken from the category and used for the progress bar, the row
     * count and clamping in openDay.
     */
    int totalDays;
    /**
     * Number of finished days; the next day to do is currentProgress + 1.
     */
    int currentProgress;
    Category category;
    AppPreferences settings;
    ImageView bannerImage;
    private List<WorkoutDay> days;
    private AdView adView;
    private AssetDataLoader planProvider;
    private String encodeKey;
    /**
     * The intent's extras, kept so openDay can add the chosen day and pass the same bundle on.
     */
    private Bundle extras;

    /**
     * Offers the given day in place of a day that cannot be opened yet. With 3 days done, tapping
     * day 6 offers day 4.
     */
    private void showFinishDialog(final int day) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.NewDialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_finish_previous_workout, null);
        Button finishPreviousButton = (Button) dialogView.findViewById(R.id.btn_finish_day);
        finishPreviousButton.setText(String.format(getString(R.string.txt_finish_day_previous), day));
        finishPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openDay(day);
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Rebuilds all state and a fresh adapter on each call. This is why onRestart and the reset
     * dialog can simply call it again.
     */
    private void loadPlan() {
        settings = new AppPreferences(this);
        extras = getIntent().getExtras();
        if (extras != null) {
            category = extras.getParcelable("CATEGORY");
            encodeKey = extras.getString("ENCODE_KEY");
            planProvider = AssetDataLoader.getInstance(this, encodeKey);
        }
        // planProvider and category come only from the extras read just above.
        days = planProvider.loadPlans(category.plan);
        setTitle(category.name);
        totalDays = category.total;
        // Progress is read for the id returned by getCurrentId, not directly from category.id.
        currentProgress = settings.getPlanProgress(settings.getCurrentId());
        weekList = (RecyclerView) findViewById(R.id.rc_week_plan);
        gotoButton = (Button) findViewById(R.id.btn_week_goto);
        progressText = (TextView) findViewById(R.id.txt_plan_progress);
        progressBar = (ProgressBar) findViewById(R.id.plan_progressBar);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        Glide.with(getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + "demo/" + category.image))
                .into(bannerImage);
        progressBar.setMax(totalDays);
        progressBar.setProgress(currentProgress);
        // A 30-day plan with 7 days done shows 23 days left.
        progressText.setText(String.format(getString(R.string.txt_day_left), totalDays - currentProgress));
        weekList.setLayoutManager(new GridLayoutManager(this, 1));
        weekList.setAdapter(new WeekPlanAdapter());
        weekList.setNestedScrollingEnabled(false);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the next unfinished day; openDay clamps it to the plan's
                // total.
                openDay(currentProgress + 1);
            }
        });

        // Compares the count of finished days with the number of days actually loaded, so a
        // finished plan asks for a reset each time the screen loads.
        if(currentProgress >= days.size()) {
            showResetDialog();
        }
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Full workout! Reset progress?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the progress for category.id, then reloads, so the bar and rows start
                // again from day 1.
                settings.setPlanProgress(category.id, 0);
                loadPlan();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The saved ST_LANGUAGE value is applied before the activity's resources are created, so the
     * screen uses that language.
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preferences.getString("ST_LANGUAGE", "");
        if (!language.isEmpty()) {
            language = language.substring(0, 2);
        }
        final Context context = LocaleHelper.setLocale(newBase, language);
        super.attachBaseContext(context);
    }

    /**
     * Day numbers are 1-based and must be at least 1, because the plan list is read at day - 1.
     * Values above total are clamped, so day 31 of a 30-day plan opens day 30 (index 29). The
     * shared extras bundle gains "DAY_OBJECT" and is passed on with the category.
     */
    void openDay(final int day) {
        int clampedDay = day;
        if (clampedDay > category.total) clampedDay = category.total;
        settings.setCurrentDayWorkout(clampedDay);
        Intent intent = new Intent(this, OverViewWorkoutActivity.class);
        extras.putParcelable("DAY_OBJECT", days.get(clampedDay - 1));
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * A request is made only when both isShowAds and isOkSplash hold. The view stays hidden until
     * an ad loads, so nothing shows if no ad arrives.
     */
    void loadAd() {
        //Admob
        adView = (AdView) findViewById(R.id.adView);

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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds one row per full week. Each row's seven day cells read currentProgress at bind time.
     */
    class WeekPlanAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Integer division drops a partial week: 30 days give 4 rows, covering days 1 to 28.
            return totalDays / 7;
        }

        /**
         * Called from onCreateViewHolder with the week_item_plan layout.
         */
        public WeekViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.week_item_plan, parent, false);
            return new WeekViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindWeek((WeekViewHolder) holder, position);
        }

        /**
         * Sets the week title, icon, day cells and the connector between rows for the week at this
         * position.
         */
        public void bindWeek(WeekViewHolder holder, int position) {

            holder.weekTitle.setText(String.format(getString(R.string.txt_week_count), position + 1));
            int startWeekDay = position * 7;
            // A row counts as reachable when its first day (startWeekDay + 1) is at most the next
            // day to do. With 7 days done, row 1 (startWeekDay 7) is reachable.
            if (startWeekDay <= currentProgress) {
                holder.weekIcon.setImageResource(R.drawable.ic_week_avaiable);
                holder.weekLink.setBackgroundColor(getResources().getColor(R.color.colorWorkout));
            } else {
                holder.weekIcon.setImageResource(R.drawable.ic_week_unaviable);
                holder.weekLink.setBackgroundColor(getResources().getColor(R.color.DarkGray));
            }

            for (int i = 0; i < 7; i++) {
                // Day numbers are 1-based across the whole plan: row 1, cell 2 is day 7 + 1 + 1 =
                // 9.
                int day = startWeekDay + i + 1;
                TextView dayText = (TextView) holder.itemView.findViewById(holder.dayTextIds[i]);
                View dayLink = holder.itemView.findViewById(holder.dayLinkIds[i]);
                dayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at tap time against the current progress. Any day up to the next
                        // one opens; later days only show the finish dialog.
                        if (day <= currentProgress + 1) {
                            openDay(day);
                        } else {
                            showFinishDialog(currentProgress + 1);
                        }
                    }
                });

                // With 3 days done, days 1 to 3 show the done image with a coloured link, day 4
                // shows the doing circle, and days 5 onward show the empty circle.
                if (day < currentProgress + 1) {
                    dayText.setText("");
                    dayText.setBackgroundResource(R.drawable.ic_done_day1);
                    dayLink.setBackgroundColor(getResources().getColor(R.color.colorWorkout));
                } else {
                    dayText.setBackgroundResource((day == currentProgress + 1) ? R.drawable.ic_circle_doing : R.drawable.ic_circle_none);
                    dayLink.setBackgroundColor(getResources().getColor(R.color.DarkGray));
                }
            }

            // The link below the last full week is hidden, since no row follows it.
            if (position + 1 == totalDays / 7) {
                holder.weekLink.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The two id arrays are indexed by cell 0 to 6 and are looked up on the row's view in each
         * bind.
         */
        class WeekViewHolder extends RecyclerView.ViewHolder {

            int[] dayTextIds = {R.id.txt_day_1, R.id.txt_day_2, R.id.txt_day_3, R.id.txt_day_4, R.id.txt_day_5,
                    R.id.txt_day_6, R.id.txt_day_7};
            int[] dayLinkIds = {R.id.link_1, R.id.link_2, R.id.link_3, R.id.link_4, R.id.link_5, R.id.link_6, R.id.link_7};
            ImageView cupIcon;
            ImageView weekIcon;
            TextView weekTitle;
            View weekLink;

            WeekViewHolder(View view) {
                super(view);
                cupIcon = (ImageView) view.findViewById(R.id.img_cup);
                weekIcon = (ImageView) view.findViewById(R.id.img_icon_week);
                weekTitle = (TextView) view.findViewById(R.id.txt_week_name);
                weekLink = view.findViewById(R.id.week_link);
            }
        }
    }

    /**
     * The toolbar must be set as the action bar before loadPlan calls setTitle and before the home
     * button can be enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_plan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadPlan();
        loadAd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A day finished meanwhile moves the progress on.
        loadPlan();
    }

    /**
     * The toolbar's up arrow behaves like Back, then the event is passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
