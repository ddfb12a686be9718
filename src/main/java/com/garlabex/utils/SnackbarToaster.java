/*
 * Thin wrappers that show a message either as a Material Snackbar anchored to a view or as a Toast
 * from a context, in short or long duration.
 */
package com.garlabex.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarToaster {

    /**
     * Snackbar.make finds a suitable parent from the given view, so any view on screen works.
     */
    public void showSnackbarShort(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbarLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
