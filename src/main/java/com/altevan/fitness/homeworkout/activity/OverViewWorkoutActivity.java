/*
 * Shows the exercise list of one plan day before the workout starts. The category and day are read
 * from the intent extras, and the screen shows the day label, the exercise count and the
 * category's banner image from the app assets. The list adapter works directly on the day's own
 * exercise list. Dragging a row's handle starts an ItemTouchHelper drag, and the moves reorder
 * that list. Tapping a row opens a dialog at that exercise. The start button sends the same extras
 * bundle on to WorkoutActivity.
 */
package com.altevan.fitness.homeworkout.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.LocaleHelper;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.ExerciseItem;
import com.altevan.fitness.homeworkout.model.WorkoutDay;
import com.altevan.fitness.homeworkout.ui.DragStartListener;
import com.altevan.fitness.homeworkout.ui.ExerciseDialog;
import com.altevan.fitness.homeworkout.ui.ItemMoveAdapter;
import com.altevan.fitness.homeworkout.ui.ItemTouchViewHolder;
import com.altevan.fitness.homeworkout.ui.SimpleItemTouchCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class OverViewWorkoutActivity extends AppCompatActivity implements View.OnClickListener, DragStartListener {
    RecyclerView exerciseList;
    Button gotoButton;
    ExerciseAdapter adapter;
    int categoryId;
    private WorkoutDay day;
    AppPreferences prefs;
    ExerciseDialog exerciseDialog;
    Category category;
    ImageView bannerImage;
    AdView bannerAd;
    Bundle extras;

    /**
     * Reads the CATEGORY and DAY_OBJECT extras and creates prefs. It must run before loadBannerAd,
     * which reads prefs.
     */
    @SuppressLint("SetTextI18n")
    private void setupViews() {
        TextView levelText = (TextView) findViewById(R.id.txt_level);
        TextView countText = (TextView) findViewById(R.id.txt_exercise_count);
        prefs = new AppPreferences(this);
        extras = getIntent().getExtras();
        if (extras != null) {
            category = extras.getParcelable("CATEGORY");
            day = extras.getParcelable("DAY_OBJECT");
        }
        // Type 1 categories show the current day number from the preferences inserted into the day
        // string resource. Other categories show the day's own name.
        levelText.setText(category.type == 1 ? String.format(getString(R.string.txt_day_num), prefs.getCurrentDayWorkout()) : day.name);
        categoryId = prefs.getCurrentId();
        gotoButton = (Button) findViewById(R.id.btn_goto);
        exerciseList = (RecyclerView) findViewById(R.id.rc_over_view);
        countText.setText(day.exercises.size() + "");
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        // The banner image is a file in the app's assets "demo" folder, named by the category's
        // image field.
        Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/demo/" + category.image)).into(bannerImage);
        setTitle(category.name);
        gotoButton.setOnClickListener(this);
        // The adapter works on day.exercises itself, not a copy, so drag moves reorder that list.
        adapter = new ExerciseAdapter(day.exercises, this);
        exerciseList.setNestedScrollingEnabled(false);
        exerciseList.setHasFixedSize(true);
        exerciseList.setAdapter(adapter);
        exerciseList.setLayoutManager(new GridLayoutManager(this, 1));

        // The callback is given the adapter, whose onItemMove performs the actual reordering. The
        // helper itself is kept in touchHelper so onStartDrag can start drags by hand.
        SimpleItemTouchCallback callback = new SimpleItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(exerciseList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_divider));
        exerciseList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Set in setupViews. onStartDrag uses it, so drags can only begin after setupViews has run.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a row's drag-handle touch listener, so a drag starts as soon as the handle
        // is pressed rather than after a long press.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String settingLang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("ST_LANGUAGE", "");
        if (!settingLang.isEmpty()) {
            settingLang = settingLang.substring(0, 2);
        }
        super.attachBaseContext(LocaleHelper.setLocale(newBase, settingLang));
    }

    void loadBannerAd() {
        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.setVisibility(View.GONE);
        if (prefs.isShowAds() && prefs.isOkSplash()) {
            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goto:
                Intent intent = new Intent(this, WorkoutActivity.class);
                // Forwards the whole original bundle, so WorkoutActivity receives the same
                // CATEGORY and DAY_OBJECT keys this screen read.
                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_view_workout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViews();
        loadBannerAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a reference to the caller's list rather than a copy, so every move here changes the
     * day's exercise order itself.
     */
    class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder>
            implements ItemMoveAdapter {
        List<ExerciseItem> exercises;
        private final DragStartListener dragListener;

        ExerciseAdapter(List<ExerciseItem> exercises, DragStartListener dragListener) {
            this.exercises = exercises;
            this.dragListener = dragListener;
        }

        @Override
        public int getItemCount() {
            return exercises.size();
        }

        @Override
        public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_over_view, null);
            return new ExerciseViewHolder(view);
        }

        @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
        @Override
        public void onBindViewHolder(final ExerciseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final ExerciseItem item = exercises.get(position);
            // Joins the count and the unit with no space. For example, a count of 12 with unit "s"
            // gives "x 12s".
            holder.countText.setText("x " + item.count + item.exercise.unit);
            // The demo resource is found by name, so exercise video 12 maps to raw "v12". If no such
            // resource exists, getIdentifier returns 0.
            final int resID = getResources().getIdentifier("v" + item.exercise.video, "raw", getPackageName());
            Glide.with(holder.itemView).load(Integer.valueOf(resID)).into(holder.demoImage);
            holder.nameText.setText(item.exercise.name);
            holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts a drag when the finger goes down on the handle. It returns false so
                    // the event is not consumed and other touch handling still sees it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Uses the holder's current adapter position, not the bound position, so a row
                    // that was moved by dragging still opens the right exercise. The list must be
                    // an ArrayList for this cast to succeed.
                    exerciseDialog = ExerciseDialog.newInstance((ArrayList<ExerciseItem>) exercises, holder.getAdapterPosition());
                    exerciseDialog.show(fragmentManager, "fragment_exercise");
                }
            });
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Removes the item and reinserts it at the target index. Moving 0 to 2 in [A, B, C, D]
            // gives [B, C, D] and then [B, C, A, D]. notifyItemMoved then animates the row to
            // match.
            exercises.add(toPosition, exercises.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }

        /**
         * Gives the row its grey-while-dragging look through the ItemTouchViewHolder callbacks,
         * alongside the view references used in binding.
         */
        class ExerciseViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
            ImageView demoImage;
            ImageView dragImage;
            TextView nameText;
            TextView countText;

            ExerciseViewHolder(View itemView) {
                super(itemView);
                demoImage = (ImageView) itemView.findViewById(R.id.img_demo);
                dragImage = (ImageView) itemView.findViewById(R.id.img_drag);
                nameText = (TextView) itemView.findViewById(R.id.txt_exercise_name);
                countText = (TextView) itemView.findViewById(R.id.txt_exercise_count);
            }

            @Override
            public void onItemSelected() {
                // The row turns grey while it is dragged and becomes transparent again when it
                // is released.
                itemView.setBackgroundColor(Color.GRAY);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
