package com.altevan.fitness.homeworkout.ui;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so the host can start the drag.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
