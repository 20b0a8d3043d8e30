package com.solsavan.shivamadvisory.interfaces;

import android.view.View;

/**
 *
 * This Class use for getting File delete click listener
 * */
public interface OnDeleteClickListener {
    /**
     * Both the list position and the row's database id are passed.
     */
    void OnDeleteClickListener(View view, int position, int id);
}
