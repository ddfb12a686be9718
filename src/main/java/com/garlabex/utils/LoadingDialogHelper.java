/*
 * Builds a spinner dialog with the app's loading drawable and text, returned unshown so callers
 * decide when to show and dismiss it.
 */
package com.garlabex.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.garlabex.R;

public class LoadingDialogHelper
{
   public static ProgressDialog createLoadingDialog(Context ctx)
   {
      ProgressDialog dialog = new ProgressDialog(ctx);
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      dialog.setIndeterminateDrawable(ctx.getResources().getDrawable(R.drawable.custom_loading));
      dialog.setMessage(ctx.getString(R.string.loading));
      // Back presses cannot dismiss it, so callers must dismiss it themselves.
      dialog.setCancelable(false);

      return dialog;
   }
}
