/*
 * A dialog for entering body weight and height in units the user picks. Taps on the unit labels
 * save the choice to AppPreferences and call refresh, which highlights the chosen units and
 * refills both fields. The Enter button checks both values against fixed ranges after converting
 * them to kilograms and centimetres. It then stores them in preferences, refreshes the BMI
 * fragment, saves a daily BodyStats row and notifies the host activity. The settings field is
 * first created in refresh, called from onViewCreated, so clicks and validators depend on that
 * call having happened.
 */
package com.altevan.fitness.homeworkout.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.fragment.BMIFragment;
import com.altevan.fitness.homeworkout.model.BodyStats;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The host activity receives callbacks through WeightListener, and the BMI screen is found by its
 * fragment tag.
 */
public class EnterWeightDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    TextView txtKg;
    TextView txtLbs;
    TextView txtInc;
    TextView txtCm;
    TextView txtFt;

    EditText edtWeight;
    EditText edtHeight;

    Button btnEnterWeight;
    Button btnCancelWeight;
    /**
     * This is replaced on every refresh, so reads after a unit change see the newly stored choice.
     */
    AppPreferences settings;
    WorkoutDatabase database;
    private WeightListener listener;

    private void bindViews(View view) {
        txtCm = view.findViewById(R.id.txt_cm);
        txtInc = view.findViewById(R.id.txt_inc);

        txtKg = view.findViewById(R.id.txt_kg);
        txtLbs = view.findViewById(R.id.txt_lbs);

        edtHeight = view.findViewById(R.id.edt_height);
        edtWeight = view.findViewById(R.id.edt_weight);

        btnEnterWeight = view.findViewById(R.id.btn_enter_weight);
        btnCancelWeight = view.findViewById(R.id.btn_cancel_weight);

        txtFt = view.findViewById(R.id.txt_ft);
        // Every unit label and both buttons share the single onClick handler below.
        txtFt.setOnClickListener(this);

        btnCancelWeight.setOnClickListener(this);
        btnEnterWeight.setOnClickListener(this);
        txtInc.setOnClickListener(this);
        txtCm.setOnClickListener(this);
        txtLbs.setOnClickListener(this);
        txtKg.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_enter_weight, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that lacks WeightListener throws, so the dialog can only be
        // shown from a host that handles onBmiAction.
        if (context instanceof WeightListener) {
            listener = (WeightListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database is used only when Enter saves the day's stats.
        database = WorkoutDatabase.getInstance(getContext(), "workout.db");
        refresh();
    }

    @SuppressLint("DefaultLocale")
    public void refresh() {
        settings = new AppPreferences(getContext());

        if (settings.isKg()) {
            txtKg.setBackgroundResource(R.color.colorWorkout);
            txtLbs.setBackgroundResource(R.color.Gray);
        } else {
            txtKg.setBackgroundResource(R.color.Gray);
            txtLbs.setBackgroundResource(R.color.colorWorkout);
        }

        // Height unit codes are 0 for centimetres, 1 for feet and 2 for inches, matching the
        // conversion factors in isValidHeight. Any other code leaves the three backgrounds as they
        // were.
        switch (settings.getHeightUnit()) {
            case 0:
                txtCm.setBackgroundResource(R.color.colorWorkout);
                txtInc.setBackgroundResource(R.color.Gray);
                txtFt.setBackgroundResource(R.color.Gray);
                break;
            case 1:
                txtCm.setBackgroundResource(R.color.Gray);
                txtInc.setBackgroundResource(R.color.Gray);
                txtFt.setBackgroundResource(R.color.colorWorkout);
                break;
            case 2:
                txtCm.setBackgroundResource(R.color.Gray);
                txtInc.setBackgroundResource(R.color.colorWorkout);
                txtFt.setBackgroundResource(R.color.Gray);
                break;
            default:
                break;
        }

        // Locales that format decimals with a comma would give "72,5". Replacing it yields "72.5",
        // which Float.valueOf can parse when the value is validated and saved.
        String weight = String.format("%.1f", settings.getDisplayWeight()).replace(",", ".");
        edtWeight.setText(weight);

        String height = String.format("%.1f", settings.getDisplayHeight()).replace(",", ".");
        edtHeight.setText(height);
    }

    void notifyListener() {
        if (listener != null) {
            listener.onBmiAction();
        }
    }

    boolean isValidWeight() {
        try {
            String weightStr = edtWeight.getText().toString();
            if (weightStr.isEmpty()) return false;
            // Text that is not a number throws NumberFormatException, which the catch below turns
            // into false.
            float weightNum = Float.valueOf(edtWeight.getText().toString());
            // The accepted range is 15 to 500 kg inclusive. For example, 40 lbs becomes 18.1 kg
            // and passes, while 30 lbs becomes 13.6 kg and fails.
            if (settings.isKg()) {
                if (weightNum < 15) {
                    return false;
                } else if (weightNum > 500) {
                    return false;
                }
            } else {
                // pounds to kilograms
                weightNum *= 0.453592;
                if (weightNum < 15) {
                    return false;
                } else if (weightNum > 500) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean isValidHeight() {
        try {
            String heightStr = edtHeight.getText().toString();
            if (heightStr.isEmpty()) return false;
            float heightNum = Float.valueOf(edtHeight.getText().toString());
            // convert feet or inches to centimetres
            if (settings.getHeightUnit() == 1) {
                // For example, 5.5 ft times 30.48 gives 167.64 cm, which lies inside the range
                // checked below.
                heightNum *= 30.48;
            } else if (settings.getHeightUnit() == 2) {
                heightNum *= 2.54;
            }
            // The accepted range is 80 to 250 cm inclusive. For example, 2 ft becomes 60.96 cm and
            // is rejected.
            if (heightNum < 80) {
                return false;
            } else if (heightNum > 250) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so its width can be stretched here. The transparent
            // background lets the layout draw its own backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View view) {
        // Each unit tap saves the choice and then calls refresh, which redraws the highlights and
        // reformats both fields in the new units.
        switch (view.getId()) {
            case R.id.txt_kg:
                settings.setKg(true);
                refresh();
                break;
            case R.id.txt_lbs:
                settings.setKg(false);
                refresh();
                break;
            case R.id.txt_ft:
                settings.setHeightUnit(1);
                refresh();
                break;
            case R.id.txt_cm:
                settings.setHeightUnit(0);
                refresh();
                break;
            case R.id.txt_inc:
                settings.setHeightUnit(2);
                refresh();
                break;
            case R.id.btn_enter_weight:
                // Weight is checked first, so only the first invalid field is reported.
                if (!isValidWeight()) {
                    Toast.makeText(getContext(), "Invalid weight", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidHeight()) {
                    Toast.makeText(getContext(), "Invalid height", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The text is passed as entered in the current unit, not the converted copy used
                // by the checks. Afterwards the fragment tagged BMI_FRAGMENT is cast and told to
                // redraw.
                settings.setCurrentWeight(Float.valueOf(edtWeight.getText().toString()));
                settings.setCurrentHeight(Float.valueOf(edtHeight.getText().toString()));
                ((BMIFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BMI_FRAGMENT")).refreshUi();

                BodyStats today = new BodyStats();
                // The id is whole days since the epoch, so every save on the same day shares one
                // id. For example, 1,700,000,000,000 ms gives 19675.
                today.id = (int) TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().getTimeInMillis());
                // These values are read back from settings rather than from the fields.
                today.weightKg = settings.getCurrentWeight();
                today.heightCm = settings.getCurrentHeight();
                database.saveUserStatus(today);

                // After onDetach the listener is null, and notifyListener then does nothing.
                notifyListener();
                // falls through to dismiss the dialog

            case R.id.btn_cancel_weight:
                // Both Cancel and a successful Enter reach this line and close the dialog.
                dismiss();
        }
    }

    /**
     * The host activity implements this, and it is called once after each successful save.
     */
    public interface WeightListener {
        void onBmiAction();
    }
}
