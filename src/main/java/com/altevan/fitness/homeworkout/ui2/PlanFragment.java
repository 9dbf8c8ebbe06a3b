/*
 * Shows the workout plan categories passed in through the fragment arguments, together with totals
 * summed from the workout history in the database. newInstance stores the list in the arguments.
 * onCreate reads it back, and onViewCreated hands it to the adapter, which picks a row layout from
 * each category's type. A tap on a row goes through selectCategory to the hosting activity, which
 * onAttach requires to implement OnCategoryClickListener. The listener is held only from onAttach
 * until onDetach. Plan progress in the rows is read per category id from AppPreferences.
 */
package com.altevan.fitness.homeworkout.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.altevan.fitness.homeworkout.R;
import com.altevan.fitness.homeworkout.data.AppPreferences;
import com.altevan.fitness.homeworkout.data.WorkoutDatabase;
import com.altevan.fitness.homeworkout.model.Category;
import com.altevan.fitness.homeworkout.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class PlanFragment extends Fragment {
    /**
     * Set in onCreate from the arguments. It stays null when the fragment was made without
     * arguments.
     */
    List<Category> categories;

    RecyclerView categoryList;
    CategoryAdapter adapter;

    WorkoutDatabase database;
    AppPreferences settings;

    TextView txtWorkoutCount, txtCalories, txtMinute, txtSeconds;

    /**
     * The hosting activity, cast and stored in onAttach.
     */
    private OnCategoryClickListener listener;


    public PlanFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the list in the argument Bundle under the same key onCreate reads, so the categories
     * come back when the system recreates the fragment through the empty constructor.
     */
    public static PlanFragment newInstance(ArrayList<Category> categories) {
        PlanFragment fragment = new PlanFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("ARG_CATEGORY", categories);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        categoryList = view.findViewById(R.id.main_category_rc);
        // The adapter is created here, during onCreateView, so it already exists when
        // onViewCreated calls setItems.
        adapter = new CategoryAdapter();
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setAdapter(adapter);
        // A grid with a single column lays the rows out as one vertical list.
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 1));

        txtMinute = view.findViewById(R.id.txt_minute);
        txtWorkoutCount = view.findViewById(R.id.txt_workout_n);
        txtCalories = view.findViewById(R.id.txt_calories);
        txtSeconds = view.findViewById(R.id.txt_seconds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        // initViews must run before returning the view, because onViewCreated writes into the
        // adapter and text views it finds.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once, rather than
        // leaving clicks with nowhere to go.
        if (context instanceof OnCategoryClickListener) {
            listener = (OnCategoryClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categories = getArguments().getParcelableArrayList("ARG_CATEGORY");
        }
        // Read later by the adapter to get each plan's progress when binding rows.
        settings = new AppPreferences(getContext());

        getActivity().setTitle(R.string.app_name);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on initViews having created the adapter, and on categories having been set in
        // onCreate.
        adapter.setItems(categories);

        database = WorkoutDatabase.getInstance(getContext(), "workout.db");

        // Every stored workout is added into the totals. An empty history leaves seconds and
        // calories at zero, and the count at 0.
        List<HistoryRecord> workouts = database.getWorkouts();
        int totalSeconds = 0;
        float calories = 0f;
        for (HistoryRecord record : workouts) {
            totalSeconds += record.duration;
            calories += record.calories;
        }

        // The total is split into whole minutes and leftover seconds. For example, 125 seconds
        // shows 2 minutes and 5 seconds.
        txtMinute.setText(String.format("%d", totalSeconds / 60));
        txtSeconds.setText(String.format("%d", totalSeconds % 60));
        // The calorie sum is divided by 1000 and shown with one decimal, so 2500 shows 2.5. The
        // decimal separator follows the default locale.
        txtCalories.setText(String.format("%.1f", calories / 1000f));

        // The workout count is the number of history records, not a sum over them.
        txtWorkoutCount.setText("" + workouts.size());
    }


    /**
     * The listener is cleared in onDetach(), so clicks arriving after that are dropped.
     */
    public void selectCategory(Category category) {
        if (listener != null) {
            listener.onCategoryClicked(category);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        listener = null;
    }

    /**
     * Implemented by the hosting activity to receive the category the user tapped.
     */
    public interface OnCategoryClickListener {
        void onCategoryClicked(Category category);
    }

    /**
     * Holds its own copy of the categories, filled by setItems. Each item's type field decides
     * which holder and layout it gets.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setItems replaces the contents of this list rather than the list object, so it never
         * shares the caller's list.
         */
        List<Category> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Category category = items.get(position);
            // image options with rounded corners
            final RequestOptions options = new RequestOptions();
            options.fitCenter().transform(new RoundedCorners(16));
            // The instanceof chain mirrors onCreateViewHolder, so the branch taken follows the
            // item's type.
            if (holder instanceof CategoryViewHolder) {
                ((CategoryViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the category bound this time. Rebinding a recycled
                        // row sets a new listener with the new category.
                        selectCategory(category);
                    }
                });

                // The progress bar runs from 0 to category.total. The label gets the days left. For
                // example, 30 days with progress 12 formats 18 into txt_day_left.
                int day = settings.getPlanProgress(category.id);
                ((CategoryViewHolder) holder).progressBar.setMax(category.total);
                ((CategoryViewHolder) holder).progressBar.setProgress(day);
                ((CategoryViewHolder) holder).progressText.setText(String.format(PlanFragment.this.getString(R.string.txt_day_left), category.total - day));
                ((CategoryViewHolder) holder).nameText.setText(category.name);

                // The background image is loaded from the app's assets under demo/, named by the
                // category's image field.
                Glide.with(PlanFragment.this.getContext()).load(Uri.parse("file:///android_asset/demo/" + category.image)).apply(options).into(((CategoryViewHolder) holder).background);
            } else if (holder instanceof Category2ViewHolder) {
                ((Category2ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCategory(category);
                    }
                });

                ((Category2ViewHolder) holder).nameText.setText(category.name);

                // Levels 0, 1 and 2 pick the beginner, intermediate and advanced badges. Any other
                // level sets no image on the badge view.
                switch (category.level) {
                    case 0:
                        ((Category2ViewHolder) holder).levelImage.setImageResource(R.drawable.img_beginner);
                        break;

                    case 1:
                        ((Category2ViewHolder) holder).levelImage.setImageResource(R.drawable.img_intermediate);
                        break;

                    case 2:
                        ((Category2ViewHolder) holder).levelImage.setImageResource(R.drawable.img_advanced);
                        break;

                    default:
                        break;
                }

                Glide.with(PlanFragment.this.getContext()).load(Uri.parse("file:///android_asset/demo/" + category.image)).apply(options).into(((Category2ViewHolder) holder).background);
            } else if (holder instanceof CategoryTitleViewHolder) {
                ((CategoryTitleViewHolder) holder).titleText.setText(category.name);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The category's type field serves directly as the view type that onCreateViewHolder
            // switches on.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 builds a section title and type 1 a plan row with progress. Every other value
            // builds the row with a level badge.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_title_item, null);
                return new CategoryTitleViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_layout, null);
                return new CategoryViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_2_item_layout, null);
                return new Category2ViewHolder(view);
            }
        }

        /**
         * Copies the given list into items and redraws every row.
         */
        public void setItems(List<Category> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        /**
         * Row for type 1, with a progress bar and a days-left label.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView background;
            ProgressBar progressBar;
            TextView nameText, progressText;

            CategoryViewHolder(View view) {
                super(view);
                background = view.findViewById(R.id.img_category_bg);
                nameText = view.findViewById(R.id.txt_category_name);
                progressBar = view.findViewById(R.id.category_progressBar);
                progressText = view.findViewById(R.id.txt_category_progress);
            }
        }

        /**
         * Row for any type other than 0 or 1, with a level badge instead of progress.
         */
        class Category2ViewHolder extends RecyclerView.ViewHolder {
            ImageView background;
            ImageView levelImage;
            TextView nameText;

            Category2ViewHolder(View view) {
                super(view);
                background = view.findViewById(R.id.img_category_2_background);
                nameText = view.findViewById(R.id.txt_category_name);
                levelImage = view.findViewById(R.id.img_level);
            }
        }

        /**
         * Section header row for type 0, which shows only the category name.
         */
        class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            CategoryTitleViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.txt_title_category);
            }
        }
    }
}
