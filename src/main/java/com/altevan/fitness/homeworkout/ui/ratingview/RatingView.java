package com.altevan.fitness.homeworkout.ui.ratingview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.altevan.fitness.homeworkout.R;

/**
 * A five-star rating prompt. Rate hands the chosen rating to the listener; Not now, back and a
 * touch outside cancel it.
 */
public class RatingView extends Dialog {
    private Listener listener;
    private RatingBar ratingBar;

    public RatingView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        Button rateButton = (Button) findViewById(R.id.btn_rate);
        Button notNowButton = (Button) findViewById(R.id.btn_not_now);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (listener != null) {
                    listener.onRatingChanged(rating);
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRatingSelected(ratingBar.getRating());
                }
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Not now, back and a touch outside all end here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Told of every star change, of the rating chosen with Rate, and of a cancel.
     */
    public interface Listener {
        void onRatingSelected(float rating);

        void onRatingChanged(float value);

        void onCancel();
    }
}
