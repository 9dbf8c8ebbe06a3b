/*
 * Hosts the main pages in R.id.content_main and switches between the plan list, the reminders and
 * the settings. It also routes category taps and the settings callbacks. Plans come from the
 * AssetDataLoader instance fetched in onCreate. Another screen can set the static reloadPlan flag,
 * and onResume then builds a fresh plan list. The settings page is a framework fragment and the
 * other pages are support fragments, so each switch first removes whatever the other manager holds
 * in the container. attachBaseContext applies the stored ST_LANGUAGE before anything is inflated,
 * and a language change recreates the activity so it is applied again.
 */
package com.altevan.fitness.homeworkout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.altevan.fitness.homeworkout.activity.HistoryActivity;
import com.altevan.fitness.homeworkout.activity.OverViewWorkoutActivity;
import com.altevan.fitness.homeworkout.activity.ReportActivity;
import com.altevan.fitness.homeworkout.activity.WeekPlanActivity;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.ui2.PlanFragment;
import com.altevan.fitness.homeworkout.ui2.ReminderFragment;
import com.altevan.fitness.homeworkout.ui2.SettingsFragment;

import java.util.ArrayList;

/**
 * Home screen: shows the plans, and from its menu the reminders and settings in place, or opens the
 * report and the history.
 */
public class MainActivity extends AppCompatActivity implements PlanFragment.OnCategoryClickListener, SettingsFragment.SettingsListener {

    /**
     * The same value goes to AssetDataLoader.getInstance and, as the ENCODE_KEY extra, to
     * WeekPlanActivity.
     */
    private static final String ENCODE_KEY = "HOME_WORKOUT";

    // Set by WorkoutActivity, so the plan list shows the new progress and totals on return.
    public static boolean reloadPlan;
    // Cleared by CongratulationActivity once it has shown the rating prompt in this run.
    public static boolean ratingPromptEnabled = true;

    /**
     * Created in onCreate and used for the open count and the current category id.
     */
    AppPreferences settings;
    /**
     * Supplies the category list, and loads the day handed to the overview screen for a single
     * workout.
     */
    AssetDataLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        settings = new AppPreferences(this);
        loader = AssetDataLoader.getInstance(this, ENCODE_KEY);
        // A saved state means the activity is being rebuilt, for example after rotation or the
        // recreate() call in onStLanguageChanged. In that case the fragment manager restores the
        // shown page itself. Only a fresh start counts an open and adds the plan list; otherwise a
        // restored reminder or settings page would be replaced.
        if (savedInstanceState == null) {
            settings.incrementOpenCount();
            showPlans();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before showPlans runs, so one request from another screen reloads
        // the list exactly once.
        if (reloadPlan) {
            reloadPlan = false;
            showPlans();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true and any other id falls through to super. Report and History open
        // on top and leave the current page in place.
        switch (item.getItemId()) {
            case R.id.action_plans:
                showPlans();
                return true;
            case R.id.action_reminder:
                showPage(new ReminderFragment());
                return true;
            case R.id.action_settings:
                showSettings();
                return true;
            case R.id.action_report:
                startActivity(new Intent(this, ReportActivity.class));
                return true;
            case R.id.action_history:
                startActivity(new Intent(this, HistoryActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPlans() {
        // Builds a new PlanFragment on each call with a copy of the loader's categories, replacing
        // the page currently shown.
        showPage(PlanFragment.newInstance(new ArrayList<>(loader.getCategories())));
    }

    /**
     * The settings are a framework fragment and the other pages support fragments, so the page
     * of the other kind is removed first.
     */
    private void showPage(Fragment page) {
        // A support replace only swaps support fragments, so a settings page left in the same
        // container would stay on screen under the new page.
        android.app.Fragment settingsPage = getFragmentManager().findFragmentById(R.id.content_main);
        if (settingsPage != null) {
            getFragmentManager().beginTransaction().remove(settingsPage).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, page).commit();
    }

    private void showSettings() {
        // Mirrors showPage: any support page in the container is removed before the framework
        // settings fragment is put there.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
        }
        getFragmentManager().beginTransaction().replace(R.id.content_main, new SettingsFragment()).commit();
    }

    @Override
    public void onCategoryClicked(Category category) {
        // The chosen category id is stored before either screen starts, whatever its type.
        settings.setCurrentId(category.id);
        Intent intent;
        // Type 1 plans open the week plan screen with the key. Every other type opens the overview
        // with the day that the loader reads from category.plan.
        if (category.type == 1) {
            intent = new Intent(this, WeekPlanActivity.class);
            intent.putExtra("ENCODE_KEY", ENCODE_KEY);
        } else {
            intent = new Intent(this, OverViewWorkoutActivity.class);
            intent.putExtra("DAY_OBJECT", loader.loadPlan(category.plan));
        }
        intent.putExtra("CATEGORY", category);
        startActivity(intent);
    }

    @Override
    public void onRateRequested() {
        // Opens the store page for this app's own package id in whichever app handles the link.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    @Override
    public void onTtsLanguageChanged(String newValue) {
        // The voice language is already stored under TTS_LANGUAGE, which the next workout reads.
    }

    @Override
    public void onStLanguageChanged() {
        // Builds the screen again, so attachBaseContext applies the new language.
        recreate();
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // This runs before onCreate, so the preferences are read through newBase. An empty value
        // means no language was chosen and is passed on as is.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preferences.getString("ST_LANGUAGE", "");
        if (!language.isEmpty()) {
            // Keeps the first two characters, so a stored "pt_BR" becomes "pt".
            language = language.substring(0, 2);
        }
        final Context context = LocaleHelper.setLocale(newBase, language);
        // The wrapped context goes to super, so every resource this activity loads resolves in
        // that locale.
        super.attachBaseContext(context);
    }
}
