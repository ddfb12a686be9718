package com.garlabex.utils;

/**
 * VolleyApi calls onSelected with a message for the user when a request fails, and onDeselected
 * with the response body.
 */
public interface SelectionListener {

    void onSelected(String error);

    void onDeselected(String response);
}
