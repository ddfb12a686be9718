package com.garlabex.utils;

/**
 * Both callbacks identify an item only by its item_id string.
 */
public interface SelectionListener {

    //when item selected this function is called
    void onSelected(String item_id);

    //when item deselected this function is called
    void onDeselected(String item_id);
}
