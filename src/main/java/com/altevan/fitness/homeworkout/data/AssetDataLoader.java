/*
 * Builds exercise, plan, category and voice-phrase lists from JSON files in the app's assets.
 * loadExercises picks a language-specific exercise file, falling back to the English one, passes
 * its text through planSource.transform and parses it. loadPlan and loadPlans then use each
 * entry's actionId as an index into that list. JSON errors are printed and swallowed, so callers
 * get lists filled up to the failing entry, or empty ones, instead of exceptions. One shared
 * instance is kept through getInstance.
 */
package com.altevan.fitness.homeworkout.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.Exercise2;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.model.WorkoutDay;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDataLoader {

    /**
     * Filled by the first getInstance call and reused after that.
     */
    public static AssetDataLoader instance;

    Context context;
    AppPreferences preferences;
    PlanSource planSource;

    public AssetDataLoader(Context context) {
        this.context = context;
        preferences = new AppPreferences(context);
    }

    public AssetDataLoader(Context context, String encodeKey) {
        this.context = context;
        preferences = new AppPreferences(context);
        // PlanSource is given the literal name and the caller's encodeKey; loadExercises uses it
        // on every read.
        planSource = new PlanSource("PLAN_DECRYPTION_KEY", encodeKey);
    }

    /**
     * Only the first call's context and encodeKey are kept.
     */
    public static AssetDataLoader getInstance(Context context, String encodeKey) {
        if (instance == null) {
            instance = new AssetDataLoader(context, encodeKey);
        }
        return instance;
    }

    private String readAssetText(String path) {
        String text = null;
        try {
            InputStream input = context.getAssets().open(path);
            // Sizes the buffer from available() and reads once, decoding the bytes as UTF-8; an
            // IOException leaves the result null.
            int length = input.available();
            byte[] buffer = new byte[length];
            input.read(buffer);
            input.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Returns true only when the asset opens; a missing file prints the stack trace and returns
     * false.
     */
    private boolean assetExists(String fileName) {
        AssetManager am = context.getResources().getAssets();
        boolean result = false;
        try {
            InputStream is = am.open(fileName);
            if(is != null) {
                is.close();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public WorkoutDay loadPlan(String fileName) {
        WorkoutDay plan = new WorkoutDay();
        // The whole exercise list is reloaded and re-parsed on every call.
        List<Exercise2> exercises = loadExercises();
        try {
            JSONObject jsonObject = new JSONObject(readAssetText("plan/" + fileName));
            plan.name = jsonObject.getString("name");
            JSONArray jPlans = jsonObject.getJSONArray("exercises");
            for (int i = 0; i < jPlans.length(); i++) {
                JSONObject jPlan = jPlans.getJSONObject(i);
                // actionId is a position in the loadExercises list, so it must be in range or
                // exercises.get throws IndexOutOfBoundsException, which the JSONException handler
                // does not catch.
                int id = jPlan.getInt("actionId");
                int time = jPlan.getInt("time");
                ExerciseItem e = new ExerciseItem(time, exercises.get(id));
                plan.exercises.add(e);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return plan;
    }

    public List<String> getVoicePhrases() {
        List<String> phrases = new ArrayList<>();
        String language = preferences.getTtsLanguage();
        if (!language.isEmpty()) {
            // Keeps the two-letter language part, so the default "en_US" becomes "en".
            language = language.substring(0, 2);
        }
        try {
            // One file holds phrase arrays keyed by language; a language with no key falls back to
            // the "en" array.
            JSONObject j = new JSONObject(readAssetText("plan/v_en.json"));
            JSONArray array;
            if (language.isEmpty() || !j.has(language)) {
                array = j.getJSONArray("en");
            } else {
                array = j.getJSONArray(language);
            }
            for (int i = 0; i < array.length(); i++) {
                phrases.add(array.getString(i));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return phrases;
    }

    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(readAssetText("all_category.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category category = new Category();
                category.type = jsonObject.getInt("type");
                category.name = jsonObject.getString("name");
                // Type 0 entries read only type and name; other entries must carry all five extra
                // fields, or parsing stops at that entry.
                if (category.type != 0) {
                    category.id = jsonObject.getInt("id");
                    category.level = jsonObject.getInt("level");
                    category.plan = jsonObject.getString("plan");
                    category.image = jsonObject.getString("image");
                    category.total = jsonObject.getInt("total");
                }
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public List<WorkoutDay> loadPlans(String fileName) {
        List<WorkoutDay> plans = new ArrayList<>();
        List<Exercise2> exercises = loadExercises();
        try {
            // The plan file is an array of days, each shaped like the single object read by
            // loadPlan.
            JSONArray jsonArray = new JSONArray(readAssetText("plan/" + fileName));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WorkoutDay plan = new WorkoutDay();
                plan.name = jsonObject.getString("name");
                JSONArray jPlans = jsonObject.getJSONArray("exercises");
                for (int j = 0; j < jPlans.length(); j++) {
                    JSONObject jPlan = jPlans.getJSONObject(j);
                    int id = jPlan.getInt("actionId");
                    int time = jPlan.getInt("time");
                    ExerciseItem e = new ExerciseItem(time, exercises.get(id));
                    plan.exercises.add(e);
                }
                // A day is added only after all its exercises parse, so a failure drops that day
                // and every later one.
                plans.add(plan);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return plans;
    }

    public List<Exercise2> loadExercises() {
        List<Exercise2> exercises = new ArrayList<>();
        try {
            String language = preferences.getSelectedLanguage();
            String fileName = "plan/all_exercise_m_en.json";
            // A value such as "fr_FR" selects "plan/all_exercise_m_fr.json"; values of two
            // characters or fewer, including "fr" alone and the empty default, keep the English
            // file.
            if (language.length() > 2) {
                fileName = "plan/all_exercise_m_" + language.substring(0, 2) + ".json";
            }
            String content;
            // Falls back to the English file when the language-specific asset cannot be opened.
            if (assetExists(fileName)) {
                content = readAssetText(fileName);
            } else {
                content = readAssetText("plan/all_exercise_m_en.json");
            }
            // The asset text is passed through planSource.transform before it is parsed as JSON.
            content = planSource.transform(content);
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Exercise2 exercise = new Exercise2();
                exercise.name = jsonObject.getString("name");
                exercise.video = jsonObject.getString("video");
                exercise.unit = jsonObject.getString("unit");
                exercise.time = jsonObject.getInt("time");
                // The JSON field "cal" fills calories.
                exercise.calories = jsonObject.getInt("cal");
                JSONArray arr = jsonObject.getJSONArray("descriptions");
                for (int j = 0; j < arr.length(); j++) {
                    String des = arr.getString(j);
                    exercise.descriptions.add(des);
                }
                exercises.add(exercise);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return exercises;
    }
}
