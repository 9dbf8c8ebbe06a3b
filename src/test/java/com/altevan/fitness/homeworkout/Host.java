package com.altevan.fitness.homeworkout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.altevan.fitness.homeworkout.activity.SplashActivity;
import com.altevan.fitness.homeworkout.data.AssetDataLoader;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the start and the tests: a new app process (the app's singletons and static flags as at
 * a process start, sounds that play), and the start from SplashActivity to the MainActivity it opens.
 */
public final class Host {

    private Host() {
    }

    /** The state of a new process; files and preferences stay, as after a restart. */
    public static void newProcess() {
        // Sounds last an hour: Robolectric's player posts two more events at each loop of a looping sound.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        AssetDataLoader.instance = null;
        try {
            Field database = WorkoutDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity.reloadPlan = false;
        MainActivity.ratingPromptEnabled = true;
    }

    /** Launches SplashActivity, lets its 2 s pass and opens the MainActivity that it starts. */
    public static ActivityController<MainActivity> start() {
        newProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
