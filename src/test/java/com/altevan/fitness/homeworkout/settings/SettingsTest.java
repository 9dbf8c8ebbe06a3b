/*
 * Checks the settings screen opened from MainActivity's menu, and what each choice changes later
 * in the app. Each test starts the app through Host, opens settings, then either sets a
 * ListPreference on the fragment directly or taps a preference row. It then checks the summary
 * shown, a workout started afterwards, the app's own texts, or the intent the tap started. All
 * helpers share the main looper and run idle() after each step that posts work, so fragment
 * transactions and listeners finish before anything is read. The last test skips the screen
 * entirely and writes the preferences that AssetDataLoader reads.
 */
package com.altevan.fitness.homeworkout.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.Host;
import com.altevan.fitness.homeworkout.MainActivity;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.activity.OverViewWorkoutActivity;
import com.altevan.fitness.homeworkout.activity.WorkoutActivity;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.ui2.SettingsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The settings screen from MainActivity's menu, and what its choices change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Expected data of the rate intent and, after a leading space, the text the share intent
     * carries; kept in one constant so both checks compare against the same address.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.altevan.fitness.homeworkout";

    /**
     * Robolectric's application object, used here for default preferences and for switching on
     * activity resolution checks.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock; delayed
        // tasks stay pending, so the timed tests use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the controller rather than the activity, so a test can later pause and resume
     * MainActivity.
     */
    private static ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> main = Host.start();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Lets the fragment transaction from the menu click commit, since settings() looks the
        // fragment up straight afterwards.
        idle();
        return main;
    }

    private static SettingsFragment settings(MainActivity main) {
        // The cast fails if content_main holds any other fragment, for example when a menu click
        // has not yet been idled.
        return (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Chooses value in the list preference key, then returns the summary it shows. */
    private static String choose(ActivityController<MainActivity> main, String key, String value) {
        ((ListPreference) settings(main.get()).findPreference(key)).setValue(value);
        // The fragment and preference are looked up again rather than reused, so the summary comes
        // from whatever fragment content_main holds once the change's effects have run.
        idle();
        return ((ListPreference) settings(main.get()).findPreference(key)).getSummary().toString();
    }

    /** Taps the row of the preference key and returns the screen it started. */
    private static Intent tap(MainActivity main, String key) {
        // Rows are matched by identity against the preference object; a key absent from the screen
        // clicks nothing and returns whatever intent is still queued, or null.
        PreferenceScreen screen = settings(main).getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                // Passing a null parent and view with the row's position goes through the same
                // click path a real tap on that row takes.
                screen.onItemClick(null, null, i, 0);
            }
        }
        idle();
        // Removes the started intent from the queue and returns null when nothing was started,
        // which the missing-screen checks rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Plans -> Abs Workout -> Start, as the user goes. */
    private static WorkoutActivity startWorkout(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_plans);
        idle();
        RecyclerView plans = main.findViewById(R.id.main_category_rc);
        // findViewHolderForAdapterPosition only finds laid-out holders, so the list is measured
        // and given a tall frame before position 4 is clicked.
        plans.measure(0, 0);
        plans.layout(0, 0, 480, 2000);
        plans.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Robolectric does not launch activities itself, so each screen is built from the intent
        // the previous screen started.
        Activity overview = Robolectric.buildActivity(OverViewWorkoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        overview.findViewById(R.id.btn_goto).performClick();
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        idle();
        return workout;
    }

    @Test
    public void restTimeSetsTheNextRestAndItsSummary() {
        ActivityController<MainActivity> main = openSettings();
        assertEquals("10 seconds", choose(main, "REST_TIME", "10"));

        WorkoutActivity workout = startWorkout(main.get());
        // With a 10-second rest, the Rest page is still present after 10 seconds of clock and gone
        // after 11, so the setting took effect for the next rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(workout.getSupportFragmentManager().findFragmentByTag("Rest"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(workout.getSupportFragmentManager().findFragmentByTag("Rest"));
    }

    @Test
    public void voiceLanguageSpeaksTheNextWorkoutInIt() {
        ActivityController<MainActivity> main = openSettings();
        assertEquals("Français", choose(main, "TTS_LANGUAGE", "fr_FR"));

        startWorkout(main.get());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful engine start by hand, so the activity's init callback runs and it
        // can begin speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Seven seconds of clock is enough for the first announcement; the phrase is in French
        // while the exercise name stays English, as the two-letter test below also shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("fr", shadowOf(tts).getCurrentLanguage().toString());
        assertEquals("Suivant : Mountain Climbers", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void appLanguageRedrawsTheAppInFrenchAndBack() {
        ActivityController<MainActivity> main = openSettings();
        assertEquals("Français", choose(main, "ST_LANGUAGE", "fr_FR"));
        assertEquals("Paramètres", main.get().getTitle().toString());
        TextView exercise = startWorkout(main.get()).findViewById(R.id.txt_exercise_name);
        assertEquals("Grimpeur x 30s", exercise.getText().toString());

        main.pause().resume(); // back from the workout
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        idle();
        // An empty value selects English, and the title redraws back as well.
        assertEquals("English", choose(main, "ST_LANGUAGE", ""));
        assertEquals("Settings", main.get().getTitle().toString());
    }

    @Test
    public void rateFeedbackAndShareOpenTheirScreens() {
        MainActivity main = openSettings().get();
        Intent rate = tap(main, "ST_RATE");
        // Action and data are joined into one string, so a failure shows both at once.
        assertEquals(Intent.ACTION_VIEW + " " + STORE, rate.getAction() + " " + rate.getDataString());

        // The feedback row starts a chooser whose EXTRA_INTENT holds the mail intent, so the mail
        // intent is taken from inside the chooser.
        Intent mail = tap(main, "ST_FEEDBACK").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto: feedback@mail.example", mail.getAction() + " " + mail.getDataString());

        Intent share = tap(main, "ST_SHARE");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(" " + STORE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Voice engine and Install voice open the system's screens; where one is missing, nothing breaks. */
    @Test
    public void voiceEngineAndInstallVoiceOpenTheSpeechScreens() {
        MainActivity main = openSettings().get();
        assertEquals("com.android.settings.TTS_SETTINGS", tap(main, "TTS_ENGINE").getAction());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, tap(main, "TTS_INSTALL_VOICE").getAction());

        // From here, starting an intent that no installed activity resolves fails; the two null
        // results show that both taps then start nothing and the screen keeps running.
        shadowOf(app()).checkActivities(true);
        assertNull(tap(main, "TTS_ENGINE"));
        assertNull(tap(main, "TTS_INSTALL_VOICE"));
    }

    /** A two-letter code: the app's exercises pick no file (English), the voice's phrases do. */
    @Test
    public void twoLetterCodePicksOnlyTheVoicePhrases() {
        // commit() writes synchronously, so the loader created next reads both values.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("ST_LANGUAGE", "fr").putString("TTS_LANGUAGE", "fr").commit();
        AssetDataLoader loader = new AssetDataLoader(app(), "HOME_WORKOUT");
        // The exercise at index 6 keeps its English name under "fr", while phrase 1 comes back in
        // French.
        assertEquals("Mountain Climbers", loader.loadExercises().get(6).name);
        assertEquals("Suivant : %s", loader.getVoicePhrases().get(1));
    }
}
