/*
 * Wraps the default SharedPreferences with typed getters and setters for workout progress, audio,
 * ad, rating and reminder flags, unit choices and body measurements. setCurrentWeight stores
 * kilograms and setCurrentHeight stores centimetres, converting from the unit flags read at that
 * moment. getDisplayWeight and getDisplayHeight convert back using the same flags, so a unit flag
 * must be changed before a value in the new unit is saved. Every setter writes through one shared
 * editor and commits at once.
 */
package com.altevan.fitness.homeworkout.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private SharedPreferences pref;
    /**
     * Created once in the constructor and reused by every setter; each setter commits right after
     * its put, so values are never batched across calls.
     */
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }

    public int getCurrentDayWorkout() {
        // Defaults to day 1 when nothing has been stored, while plan progress and the current id
        // default to 0.
        return pref.getInt("CURRENT_DAY_WORKOUT", 1);
    }

    public int getPlanProgress(int index) {
        // One key per index, for example index 3 reads "PLAN_PROGRESS_3".
        return pref.getInt("PLAN_PROGRESS_" + index, 0);
    }

    public void setCurrentWeight(float currentWeight) {
        // Converts pounds to kilograms when the kilogram flag is off: 150 lb × 0.45359236 ≈ 68.04
        // kg is what gets stored.
        if (!isKg()) {
            currentWeight *= 0.45359236f;
        }
        editor.putFloat("CURRENT_WEIGHT", currentWeight);
        // commit writes synchronously on the calling thread; its success result is ignored here
        // and in every other setter.
        editor.commit();
    }

    public void setPlanProgress(int index, int progress) {
        editor.putInt("PLAN_PROGRESS_" + index, progress);
        editor.commit();
    }

    public void setAutoNext(boolean val) {
        editor.putBoolean("IS_AUTO_NEXT", val);
        editor.commit();
    }

    public int getCurrentId() {
        return pref.getInt("CURRENT_ID", 0);
    }

    public void setCurrentHeight(float currentHeight) {
        // Unit 1 is feet and unit 2 is inches, both converted to centimetres, so 5.5 ft × 30.48 =
        // 167.64 cm; unit 0 or any other value is stored as given.
        if (getHeightUnit() == 1) {
            currentHeight *= 30.48f;
        } else if (getHeightUnit() == 2) {
            currentHeight *= 2.54f;
        }
        editor.putFloat("CURRENT_HEIGHT", currentHeight);
        editor.commit();
    }

    public void setCurrentDayWorkout(int currentDayWorkout) {
        editor.putInt("CURRENT_DAY_WORKOUT", currentDayWorkout);
        editor.commit();
    }

    public void setMusicOn(boolean val) {
        editor.putBoolean("MUSIC_ON", val);
        editor.commit();
    }

    public void setCurrentId(int id) {
        editor.putInt("CURRENT_ID", id);
        editor.commit();
    }

    public void setVoiceOn(boolean val) {
        editor.putBoolean("VOICE_ON", val);
        editor.commit();
    }

    public boolean isAutoNext() {
        return pref.getBoolean("IS_AUTO_NEXT", false);
    }

    public void setHeightUnit(int unit) {
        editor.putInt("HEIGHT_UNIT", unit);
        editor.commit();
    }

    public void setKg(boolean val) {
        editor.putBoolean("IS_KG", val);
        editor.commit();
    }

    public boolean isMusicOn() {
        return pref.getBoolean("MUSIC_ON", true);
    }

    public void setShowAds(boolean val) {
        editor.putBoolean("IS_SHOW_ADS", val);
        editor.commit();
    }

    public boolean isVoiceOn() {
        return pref.getBoolean("VOICE_ON", true);
    }

    public void setOkSplash(boolean val) {
        editor.putBoolean("OK_SPLASH", val);
        editor.commit();
    }

    public boolean isKg() {
        return pref.getBoolean("IS_KG", true);
    }

    public int getHeightUnit() {
        return pref.getInt("HEIGHT_UNIT", 0);
    }

    public void setSelectedReminder(boolean val) {
        editor.putBoolean("IS_SELECTED_REMINDER", val);
        editor.commit();
    }

    public float getCurrentWeight() {
        // Defaults of 65 kg and 175 cm are used until a value is saved.
        return pref.getFloat("CURRENT_WEIGHT", 65f);
    }

    public float getCurrentHeight() {
        return pref.getFloat("CURRENT_HEIGHT", 175f);
    }

    public float getCurrentHeightMeters() {
        // Stored centimetres divided by 100, so the default 175 becomes 1.75.
        return pref.getFloat("CURRENT_HEIGHT", 175f) / 100f;
    }

    public float getDisplayWeight() {
        float weight = pref.getFloat("CURRENT_WEIGHT", 65f);
        if(isKg()) {
            return weight;
        }else {
            // Kilograms to pounds for display: 65 × 2.20462 ≈ 143.3.
            return weight * 2.20462f;
        }
    }

    public float getDisplayHeight() {
        float height = pref.getFloat("CURRENT_HEIGHT", 175f);
        // Any unit other than 0 and 1 takes the inch branch, so 175 cm shows as 175 / 2.54 ≈ 68.9.
        if(getHeightUnit() == 0) { // CM
            return height;
        } else if(getHeightUnit() == 1) { // FEET
            height /= 30.48f;
        } else { // INCH
            height /= 2.54f;
        }
        return height;
    }

    public String getWeightUnitLabel() {
        if(isKg()) {
            return "Kg";
        }else {
            return "Lbs";
        }
    }

    public String getHeightUnitLabel() {
        int heightUnit = getHeightUnit();
        switch (heightUnit) {
            case 0: return "Cm";
            case 1: return "Ft";
            case 2: return "In";
            // Unknown unit values are labelled as centimetres.
            default: return "Cm";
        }
    }

    public String getTtsLanguage() {
        return pref.getString("TTS_LANGUAGE", "en_US");
    }

    public void incrementOpenCount() {
        // Reads the current count and stores it plus one, so the first call stores 1.
        editor.putInt("OPEN_COUNT", getOpenCount() + 1);
        editor.commit();
    }

    public int getOpenCount() {
        return pref.getInt("OPEN_COUNT", 0);
    }

    public boolean isRated() {
        return pref.getBoolean("IS_RATED", false);
    }

    public void setRated() {
        editor.putBoolean("IS_RATED", true);
        editor.commit();
    }

    public int getRestTime() {
        // REST_TIME is kept as a string and parsed here, so a non-numeric value throws
        // NumberFormatException; the result is one more than stored, so the default "20" returns
        // 21.
        int rest = Integer.valueOf(pref.getString("REST_TIME", "20"));
        rest += 1;
        return rest;
    }

    public boolean isShowAds() {
        return pref.getBoolean("IS_SHOW_ADS", true);
    }

    public void resetPlanProgress() {
        // Clears only indexes 0 through 9, committing once per index.
        for(int i=0; i<10; i++) {
            setPlanProgress(i, 0);
        }
    }

    public boolean isOkSplash() {
        return pref.getBoolean("OK_SPLASH", true);
    }

    public String getSelectedLanguage() {
        // Defaults to an empty string, which loadExercises treats as English because it is no
        // longer than two characters.
        return pref.getString("ST_LANGUAGE", "");
    }

    public boolean isSelectedReminder() {
        return pref.getBoolean("IS_SELECTED_REMINDER", false);
    }
}
