package com.lorrenia.hzy.widget.wheel;

/**
 * The interface On item selected listener.
 */
public interface OnItemSelectedListener {
    /**
     * On item selected.
     *
     * @param index the index
     */
    public void onItemSelected(int index);
}
