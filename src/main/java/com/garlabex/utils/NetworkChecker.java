package com.garlabex.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlabex.R;

/**
 * Warns the user, as soon as it is made, when the device has no network connection.
 */
public class NetworkChecker
{
   public NetworkChecker(Activity activity)
   {
      ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = manager.getActiveNetworkInfo();
      if(network == null || !network.isConnected())
      {
         new SnackbarToaster().showToastLong(activity, activity.getString(R.string.no_connection_error));
      }
   }
}
