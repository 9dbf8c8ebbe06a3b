/*
 * Adds nothing to VideoView. Its attribute constructor lets layouts inflate it by its class name.
 */
package com.altevan.fitness.homeworkout.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView the exercise layouts use.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
