/*
 * Shows the user's body mass index and lets them switch the weight and height display units. Views
 * are bound in onCreateView and the AppPreferences instance is created in onViewCreated. refreshUi
 * then reads every value from that instance, so it and onClick must not run before onViewCreated.
 * Each unit tap writes the choice to settings and redraws. Weight-unit taps also call
 * OnBmiListener.onBmiAction on the host, and tapping either value opens EnterWeightDialog.
 */
package com.altevan.fitness.homeworkout.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.ui.BMIView;
import com.altevan.fitness.homeworkout.ui.EnterWeightDialog;

public class BMIFragment extends Fragment implements View.OnClickListener {
    TextView cmText;
    TextView ftText;
    TextView incText;
    TextView kgText;
    TextView lbsText;
    BMIView bmiView;
    TextView statusText;
    TextView bmiText;
    TextView heightText;
    TextView weightText;
    EnterWeightDialog inputDialog;
    /**
     * Null until onViewCreated; refreshUi and onClick both dereference it.
     */
    AppPreferences settings;
    private OnBmiListener listener;

    /**
     * All seven clickable views route to this fragment's onClick, which dispatches on the view id.
     */
    private void initViews(View view) {
        cmText = (TextView) view.findViewById(R.id.txt_cm);
        incText = (TextView) view.findViewById(R.id.txt_inc);
        kgText = (TextView) view.findViewById(R.id.txt_kg);
        lbsText = (TextView) view.findViewById(R.id.txt_lbs);
        heightText = (TextView) view.findViewById(R.id.edt_height);
        weightText = (TextView) view.findViewById(R.id.edt_weight);
        bmiView = (BMIView) view.findViewById(R.id.bmiView);
        statusText = (TextView) view.findViewById(R.id.txt_status_bmi);
        bmiText = (TextView) view.findViewById(R.id.txt_bmi_cal);
        ftText = (TextView) view.findViewById(R.id.txt_ft);
        ftText.setOnClickListener(this);
        incText.setOnClickListener(this);
        cmText.setOnClickListener(this);
        lbsText.setOnClickListener(this);
        kgText.setOnClickListener(this);
        heightText.setOnClickListener(this);
        weightText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bmi, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach. The null check in notifyListener therefore
        // only matters after onDetach() has cleared the listener.
        if (context instanceof OnBmiListener) {
            listener = (OnBmiListener) context;
        } else {
            // Fails at attach, so a host that does not implement OnBmiListener cannot show this
            // fragment.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings=new AppPreferences(getContext());
        refreshUi();
    }

    @SuppressLint("DefaultLocale")
    public void refreshUi() {
        // The selected unit label gets the colorWorkout background and the others get Gray.
        if (settings.isKg()) {
            kgText.setBackgroundResource(R.color.colorWorkout);
            lbsText.setBackgroundResource(R.color.Gray);
        } else {
            kgText.setBackgroundResource(R.color.Gray);
            lbsText.setBackgroundResource(R.color.colorWorkout);
        }

        // Height unit codes match onClick: 0 highlights cm, 1 highlights ft and 2 highlights the
        // txt_inc label. Any other value leaves the backgrounds as they were.
        switch (settings.getHeightUnit()){
            case 0:
                cmText.setBackgroundResource(R.color.colorWorkout);
                incText.setBackgroundResource(R.color.Gray);
                ftText.setBackgroundResource(R.color.Gray);
                break;
            case 1:
                cmText.setBackgroundResource(R.color.Gray);
                incText.setBackgroundResource(R.color.Gray);
                ftText.setBackgroundResource(R.color.colorWorkout);
                break;
            case 2:
                cmText.setBackgroundResource(R.color.Gray);
                incText.setBackgroundResource(R.color.colorWorkout);
                ftText.setBackgroundResource(R.color.Gray);
                break;
        }

        // Displays the weight in the chosen unit with one decimal in the default locale, e.g.
        // 72.46 is shown as "72.5" followed by the unit label. The whole string is then
        // underlined.
        String weightString = String.format("%.1f %s", settings.getDisplayWeight(), settings.getWeightUnitLabel());
        SpannableString content = new SpannableString(weightString);
        content.setSpan(new UnderlineSpan(), 0, weightString.length(), 0);
        weightText.setText(content);

        String heightString = String.format("%.1f %s", settings.getDisplayHeight(), settings.getHeightUnitLabel());
        SpannableString contentHeight = new SpannableString(heightString);
        contentHeight.setSpan(new UnderlineSpan(), 0, heightString.length(), 0);
        heightText.setText(contentHeight);
        // The BMI uses the stored weight and height, whatever the display units are. Height is
        // divided by 100, so a stored 175 is passed as 1.75.
        bmiView.setUnit(0);
        float weightCalKg = settings.getCurrentWeight();
        float heightCalM = settings.getCurrentHeight() / 100.0F;
        bmiView.setWeight(weightCalKg);
        bmiView.setHeight(heightCalM);
        statusText.setText(bmiView.getBodyDescription());
        // The label always says Kg/m2 because the inputs are not converted to the display units.
        bmiText.setText(String.format("BMI: %.1f (Kg/m2)", bmiView.getBmiValue()));
    }

    /**
     * Called only for weight-unit changes. It is a no-op after onDetach.
     */
    void notifyListener() {
        if (listener != null) {
            listener.onBmiAction();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Height-unit taps only save and redraw. Weight-unit taps also notify the host before
        // redrawing.
        switch (v.getId()) {
            case R.id.txt_cm:
                settings.setHeightUnit(0);
                refreshUi();
                break;
            case R.id.txt_ft:
                settings.setHeightUnit(1);
                refreshUi();
                break;
            case R.id.txt_inc:
                settings.setHeightUnit(2);
                refreshUi();
                break;
            case R.id.edt_weight:
            case R.id.edt_height:
                // A new dialog is created on each tap, and the field keeps only the latest one.
                // Both value fields open the same dialog under the tag "enter_weight".
                inputDialog = new EnterWeightDialog();
                inputDialog.show(getActivity().getSupportFragmentManager(), "enter_weight");
                break;

            case R.id.txt_kg:
                settings.setKg(true);
                notifyListener();
                refreshUi();
                break;
            case R.id.txt_lbs:
                settings.setKg(false);
                notifyListener();
                refreshUi();
                break;
        }
    }

    /**
     * Implemented by the host Context and checked in onAttach.
     */
    public interface OnBmiListener {
        void onBmiAction();
    }
}
