package com.garlabex.utils;

/**
 * VolleyApi calls onError with a message for the user when a request fails, and onResponse
 * with the response body.
 */
public interface SelectionListener {

    void onError(String error);

    void onResponse(String response);
}
