/*
 * Shows the app's preference screen from the settings_preference XML and reacts to changes and
 * clicks on it. The three list preferences show their chosen entry as summary: once in onCreate,
 * and again whenever the value changes. Change events are only handled between onResume and
 * onPause, when the listener is registered. Clicks on action items open the text-to-speech
 * installer or settings, a share chooser or an email chooser. A rating request and the two
 * language changes go to the host activity, which onAttach requires to implement SettingsListener.
 */
package com.altevan.fitness.homeworkout.ui2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altevan.fitness.homeworkout.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so each call to it checks for null first.
     */
    private SettingsListener listener;

    public SettingsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        if (root != null) {
            ListView list = root.findViewById(android.R.id.list);
            // Removes the separator lines between preferences in the list the base fragment
            // supplies.
            list.setDivider(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be loaded before the findPreference calls below can find them.
        addPreferencesFromResource(R.xml.settings_preference);
        getActivity().setTitle(R.string.txt_action_settings);

        ListPreference pre = (ListPreference) findPreference("TTS_LANGUAGE");
        // The summary shows the visible label of the current value rather than the stored value.
        pre.setSummary(pre.getEntry());

        pre = (ListPreference) findPreference("REST_TIME");
        pre.setSummary(pre.getEntry());

        pre = (ListPreference) findPreference("ST_LANGUAGE");
        pre.setSummary(pre.getEntry());

        findPreference("ST_RATE").setOnPreferenceClickListener(this);
        findPreference("ST_FEEDBACK").setOnPreferenceClickListener(this);
        findPreference("ST_SHARE").setOnPreferenceClickListener(this);
        findPreference("TTS_ENGINE").setOnPreferenceClickListener(this);
        findPreference("TTS_INSTALL_VOICE").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            // Paints the preference list on a white background.
            root.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so summaries refresh and the host is told of
        // changes only while the fragment is in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false for every key, so no click is reported as handled.
        switch (preference.getKey()) {
            case "ST_RATE":
                if (listener != null) {
                    listener.onRateRequested();
                }
                break;

            case "TTS_INSTALL_VOICE":
                openTtsInstall();
                break;

            case "TTS_ENGINE":
                openTtsSettings();
                break;

            case "ST_FEEDBACK":
                sendFeedback();
                break;

            case "ST_SHARE":
                shareApp();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    private void openTtsInstall() {
        Intent installIntent = new Intent();
        // Asks one text-to-speech engine package to install voice data. If no activity handles it,
        // the ActivityNotFoundException is logged instead of crashing.
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setPackage("com.google.android.tts");

        try {
            startActivity(installIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("FIT_STUDIO", "Failed to install TTS data, no acitivty found for " + installIntent + ")");
        }
    }

    private void openTtsSettings() {
        try {
            Intent intent;
            String CONST_APP_SETTINGS = "com.android.settings.TTS_SETTINGS";
            // From API 15 the system text-to-speech settings screen is opened by its action. Older
            // versions name the settings component directly. Any failure is printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent = new Intent();
                intent.setAction(CONST_APP_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final String CONST_PKG = "com.android.settings";
                final String CONST_CLS_TTS = "com.android.settings.TextToSpeechSettings";
                ComponentName cn = new ComponentName(CONST_PKG, CONST_CLS_TTS);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is a store page address built from this app's package name.
            share.putExtra(Intent.EXTRA_TEXT, " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            startActivity(Intent.createChooser(share, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendFeedback() {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses. The
        // subject is preset and the body is empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto: feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback] Home Workout");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ListPreference pre;
        switch (key) {
            case "ST_LANGUAGE":
                pre = (ListPreference) findPreference("ST_LANGUAGE");
                pre.setSummary(pre.getEntry());

                if (listener != null) {
                    listener.onStLanguageChanged();
                }
                break;

            case "REST_TIME":
                pre = (ListPreference) findPreference("REST_TIME");
                pre.setSummary(pre.getEntry());
                break;

            case "TTS_LANGUAGE":
                pre = (ListPreference) findPreference("TTS_LANGUAGE");
                pre.setSummary(pre.getEntry());

                if (listener != null) {
                    listener.onTtsLanguageChanged(pre.getValue());
                }
                break;
        }
    }

    /**
     * Implemented by the hosting activity to receive rating requests and language changes from
     * this screen.
     */
    public interface SettingsListener {
        void onRateRequested();

        void onTtsLanguageChanged(String newValue);

        void onStLanguageChanged();
    }
}
