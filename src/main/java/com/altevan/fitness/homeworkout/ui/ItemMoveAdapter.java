package com.altevan.fitness.homeworkout.ui;

/**
 * An adapter whose rows SimpleItemTouchCallback can move.
 */
public interface ItemMoveAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
