package com.rensavia.pickmystyle.listener;

/**
 * Told which item of a list was tapped.
 */
public interface ItemClickListener {
    void onItemClicked(Object item);
}
