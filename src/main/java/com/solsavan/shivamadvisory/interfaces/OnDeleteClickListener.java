package com.solsavan.shivamadvisory.interfaces;

import android.view.View;

/**
 *
 * This Class use for getting File delete click listener
 * */
public interface OnDeleteClickListener {
    /**
     * Both the list position and a separate dbPosition value are passed.
     */
    void OnDeleteClickListener(View view, int position, int dbPosition);
}
