package com.solsavan.shivamadvisory.interfaces;

/**
 *
 * This Class use for getting Button Toggle changes from any views
 * */
public interface OnToggleChanges {
    /**
     * Passes the position, a ComponentId and the new toggle state as isChecked.
     */
    void onToggleChanges(int position, int ComponentId, boolean isChecked);
}
