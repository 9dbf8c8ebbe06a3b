/*
 * Lists the stored workout reminders and lets the user add, edit, switch on or off and delete
 * them, keeping the alarms in step with the database. A reminder's repeat days form a seven-bit
 * mask: bit i matches entry i of the week_simple array and checkbox i of the repeat dialog. Adding
 * starts in the time picker, which builds an unsaved reminder with id -1 and opens the repeat
 * dialog. That dialog's OK button saves the reminder, reschedules its alarms and reloads the list.
 * The repeatMask field is scratch state shared between the dialog's checkboxes and its OK button.
 */
package com.altevan.fitness.homeworkout.ui2;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Reminder;
import com.altevan.fitness.homeworkout.receiver.AlarmManagerBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderFragment extends Fragment {
    ImageView addButton;
    RecyclerView reminderList;
    ReminderAdapter adapter;
    WorkoutDatabase database;
    AppPreferences settings;
    /**
     * A new builder is made each time showRepeatDialog runs.
     */
    AlertDialog.Builder dialogBuilder;
    String[] weekdayNames;
    TimePickerDialog timePicker;
    /**
     * Stored in onCreate and used from then on for list setup and all alarm calls.
     */
    Context context;

    /**
     * Position i in this array is bit i of a repeat mask, so the boxes must stay in weekday order.
     */
    int[] checkBoxIds = {R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6, R.id.cb7};
    /**
     * Formats the picked time as 24-hour hours and minutes, so 7:05 pm becomes 19:05.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Working copy of the days being edited. It starts with all seven bits set and is reloaded
     * from the reminder each time the dialog opens.
     */
    int repeatMask = 0b01111111;// 0x7F

    /**
     * Edits go to repeatMask and reach the reminder only when OK is pressed. Cancel therefore
     * leaves reminder.days and its alarms untouched.
     */
    private void showRepeatDialog(final Reminder reminder) {
        repeatMask = reminder.days;
        dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reminder_repeat, null);
        dialogBuilder.setView(dialogView);

        for (int i = 0; i < checkBoxIds.length; i++) {
            ((CheckBox) dialogView.findViewById(checkBoxIds[i])).setChecked(bitAt(repeatMask, i) == 1);
            final int index = i;
            ((CheckBox) dialogView.findViewById(checkBoxIds[i])).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only this box's bit changes. For example, checking box 2 when the mask is
                    // 0b0000011 gives 0b0000111, and unchecking it goes back.
                    if (isChecked)
                        repeatMask |= 1 << index;
                    else
                        repeatMask &= ~(1 << index);
                }
            });
        }

        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The alarms of the old days go first, so a day taken out stops firing.
                    AlarmManagerBroadcastReceiver.cancelAlarms(context, reminder);
                    reminder.days = repeatMask;
                    // An id of -1 marks a reminder that was never stored, as built by the time
                    // picker. The id from the insert is then written onto the object.
                    if (reminder.id == -1) {
                        reminder.id = database.insertReminder(reminder);
                    } else {
                        database.updateReminder(reminder);
                    }

                    // Alarms of a switched-on reminder are scheduled after the row is saved, so
                    // the reminder carries its stored id by then.
                    if (reminder.enabled == 1) AlarmManagerBroadcastReceiver.scheduleAlarms(context, reminder);

                    // Reloads from the database so a new or edited row appears with its saved
                    // values.
                    adapter.setReminders(database.getReminders());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Returns bit index of mask as 0 or 1. For example, bitAt(0b101, 2) is 1 and bitAt(0b101, 1)
     * is 0.
     */
    public int bitAt(int mask, int index) {
        return (mask >> index) & 1;
    }

    private void initViews(View view) {
        addButton = view.findViewById(R.id.img_add_reminder);
        reminderList = view.findViewById(R.id.rc_reminder);

        // A grid with a single column shows the reminders as one vertical list.
        reminderList.setLayoutManager(new GridLayoutManager(context, 1));
        adapter = new ReminderAdapter();
        reminderList.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // The row divider uses the app's own drawable instead of the default one.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_divider));
        reminderList.addItemDecoration(itemDecoration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);
        // The context field used inside initViews is already set, because onCreate runs before
        // onCreateView.
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.txt_reminder);
        database = WorkoutDatabase.getInstance(getContext(), "workout.db");
        // Kept so alarm calls from click listeners have a context to use.
        context = getContext();
        settings = new AppPreferences(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The day names are loaded before setReminders below, since binding a row indexes this
        // array.
        weekdayNames = context.getResources().getStringArray(R.array.week_simple);
        // The picker opens at the current time in 24-hour mode. Picking a time only starts a new
        // reminder; the repeat dialog saves it.
        timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute are set, since only HH:mm is formatted from this
                // calendar.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                Reminder reminder = new Reminder();
                reminder.time = timeFormat.format(cal.getTime());
                // A new reminder repeats on all seven days and is switched on. An id of -1 makes
                // the repeat dialog insert it rather than update it.
                reminder.days = 0b01111111;
                reminder.enabled = 1;
                reminder.id = -1;
                showRepeatDialog(reminder);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show();
            }
        });

        // Loads the saved reminders to fill the list when the view is first shown.
        List<Reminder> reminders = database.getReminders();
        adapter.setReminders(reminders);
    }

    /**
     * Holds its own copy of the reminders and binds each one to a single row layout.
     */
    class ReminderAdapter extends RecyclerView.Adapter {
        List<Reminder> reminders = new ArrayList<>();

        @Override
        public int getItemCount() {
            return reminders.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ReminderViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, null);
            return new ReminderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ReminderViewHolder) holder, position);
        }

        public void bindHolder(final ReminderViewHolder holder, int position) {
            final Reminder reminder = reminders.get(position);
            holder.timeText.setText(reminder.time);
            // The old listener is removed before setChecked. Otherwise rebinding a recycled row
            // would fire it and change alarms or the stored flag for the wrong reminder.
            holder.activeSwitch.setOnCheckedChangeListener(null);
            holder.activeSwitch.setChecked(reminder.enabled == 1);
            StringBuilder repeatStrBuilder = new StringBuilder();
            // Builds the day label from the set bits in weekday order. Every name, the last one
            // included, is followed by ", ", and a mask of 0 gives an empty label.
            for (int i = 0; i < 7; i++) {
                if (bitAt(reminder.days, i) == 1) {
                    repeatStrBuilder.append(weekdayNames[i]);
                    repeatStrBuilder.append(", ");
                }
            }
            holder.dayText.setText(repeatStrBuilder.toString());
            holder.repeatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound reminder object itself, so OK in the dialog updates that
                    // same object before the list is reloaded.
                    showRepeatDialog(reminder);
                }
            });
            holder.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The in-memory flag changes first. Then the alarms are scheduled or
                    // cancelled, and the stored active flag is set to match the switch.
                    reminder.enabled = isChecked ? 1 : 0;
                    if (isChecked) {
                        AlarmManagerBroadcastReceiver.scheduleAlarms(context, reminder);
                        database.updateReminderActive(reminder.id, 1);
                    } else {
                        AlarmManagerBroadcastReceiver.cancelAlarms(context, reminder);
                        database.updateReminderActive(reminder.id, 0);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The alarms are cancelled while the reminder is still at hand, before its row
                    // is deleted and the list reloaded.
                    AlarmManagerBroadcastReceiver.cancelAlarms(context, reminder);
                    database.deleteReminder(reminder.id);
                    adapter.setReminders(database.getReminders());
                }
            });
        }

        /**
         * Copies the given list into reminders and redraws every row.
         */
        public void setReminders(List<Reminder> reminders) {
            this.reminders.clear();
            this.reminders.addAll(reminders);
            notifyDataSetChanged();
        }

        class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView timeText, dayText, repeatText;
            Switch activeSwitch;
            ImageView deleteButton;

            ReminderViewHolder(View view) {
                super(view);
                timeText = view.findViewById(R.id.txt_reminder_time);
                dayText = view.findViewById(R.id.txt_day_unit);
                repeatText = view.findViewById(R.id.txt_repeat);
                activeSwitch = view.findViewById(R.id.sw_active);
                deleteButton = view.findViewById(R.id.img_delete);
            }
        }
    }
}
