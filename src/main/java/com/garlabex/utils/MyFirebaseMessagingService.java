/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. onMessageReceived copies the data
 * payload's keys into fields, lets a notification payload's title and body override them,
 * downloads an image if one is named, and hands the result to showNotification. showNotification
 * picks the screen to open from keywords in the title and posts one system notification.
 * onNewToken forwards a new token to the backend through VolleyApi, but only while SessionPrefs
 * reports a logged-in user. postId, url and imageUrl keep their previous values when a message
 * arrives without a data payload.
 */
package com.garlabex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.mandibhav.MandiListActivity;
import com.garlabex.activity.news.NewsDetailActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
   /**
    * Values from the current message, shared between onMessageReceived and showNotification;
    * postId and url are never passed in but read by showNotification straight from these fields.
    */
   private String title;
   private String message;
   private String imageUrl;
   private String postId;
   private String url;

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage)
   {
      //Displaying data in log
      Log.e("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
      // A key missing from the data map sets its field to null.
      if(remoteMessage.getData().size() > 0)
      {
         Log.e("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
         title = remoteMessage.getData().get("title");
         message = remoteMessage.getData().get("message");
         imageUrl = remoteMessage.getData().get("image");
         postId = remoteMessage.getData().get("post_id");
         url = remoteMessage.getData().get("url");
      }

      //Checking if the received message contains notification
      if(remoteMessage.getNotification() != null)
      {
         Log.e("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification());
         title = remoteMessage.getNotification().getTitle();
         message = remoteMessage.getNotification().getBody();
      }

      // The download runs inside this call, so the notification is posted only after it finishes
      // or fails; a failed download returns null and gives a text-only notification.
      if(imageUrl != null && imageUrl.length() > 0)
      {
         Bitmap bitmap = downloadBitmap(imageUrl);
         showNotification(title, message, bitmap);
      }
      else
      {
         showNotification(title, message, null);
      }
   }

   @Override
   public void onNewToken(String refreshedToken)
   {
      //Noting the token refresh on logcat
      Log.e("MyFirebaseMsgService", "Refreshed token received");

      sendTokenToServer(refreshedToken);
   }

   /**
    * Opens a connection to src and decodes the whole response body as one bitmap. Any exception,
    * such as a malformed URL or an I/O failure, is printed and becomes null. BitmapFactory also
    * returns null when the bytes are not an image.
    */
   public Bitmap downloadBitmap(String src)
   {
      try
      {
         URL url = new URL(src);
         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         connection.setDoInput(true);
         connection.connect();
         InputStream input = connection.getInputStream();
         return BitmapFactory.decodeStream(input);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;

   }

   /**
    * Chooses the target intent by testing the title against keywords in a fixed order, and the
    * first match wins. For example, a title containing both the product and the service keyword
    * opens the product flow.
    */
   private void showNotification(String title, String message, Bitmap bm)
   {
      Intent intent = null;
      // A message without a title opens the same screens as one whose title names none.
      if(title == null)
      {
         title = "";
      }

      // Lowercasing changes only cased letters such as Latin ones, so the Devanagari keywords must
      // match exactly as written.
      if(title.toLowerCase().contains("मंडी भाव"))
      {
         intent = new Intent(this, MandiListActivity.class);
      }
      else if(title.toLowerCase().contains("\u0928\u094d\u092f\u0942\u095b"))
      {
         intent = new Intent(this, NewsDetailActivity.class);
         // post_id comes from the data payload and may be null, or still hold the value from an
         // earlier message.
         intent.putExtra("post_id", postId);
      }
      else if(title.toLowerCase().contains("मंडी वाहन"))
      {
         intent = new Intent(this, ListMandiVehicleActivity.class);
      }
      else if(title.toLowerCase().contains("किराया वाहन"))
      {
         intent = new Intent(this, ListRentVehicleActivity.class);
      }
      else if(title.toLowerCase().contains("प्रोडक्ट"))
      {
         // The product and service branches share one flow: logged-out users go to sign-up,
         // logged-in users whose profile city is "0" go to the add-address screen, and the rest go
         // to their own list. The "from" extra records which branch sent them.
         if(!new SessionPrefs(getApplicationContext()).isLoggedIn())
         {
            intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("from", "my_product");
         }
         else
         {
            HashMap<String, String> userInfo = new SessionPrefs(getApplicationContext()).getProfile();

            if(!userInfo.get("city").equals("0"))
            {
               intent = new Intent(this, MyProductListActivity.class);
            }
            else
            {
               intent = new Intent(this, AddAddressActivity.class);
               intent.putExtra("from", "my_product");
            }
         }
      }
      else if(title.toLowerCase().contains("सर्विस"))
      {
         if(!new SessionPrefs(getApplicationContext()).isLoggedIn())
         {
            intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("from", "my_service");
         }
         else
         {
            HashMap<String, String> userInfo = new SessionPrefs(getApplicationContext()).getProfile();

            if(!userInfo.get("city").equals("0"))
            {
               intent = new Intent(this, MyServiceListActivity.class);
            }
            else
            {
               intent = new Intent(this, AddAddressActivity.class);
               intent.putExtra("from", "my_service");
            }
         }
      }
      else
      {
         if(url != null && !url.equals("") && (url.startsWith("http") || url.startsWith("https")))
         {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         }
         else
         {
            intent = new Intent(this, HomeActivity.class);
         }
      }

      // Every intent gets these, including an ACTION_VIEW intent handed to another app.
      intent.putExtra("backNotif", "1");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap on the same
      // notification does nothing.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

      String channelId = this.getString(R.string.default_notification_channel_id);
      String channelName = this.getString(R.string.default_notification_channel_name);
      Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
      notificationBuilder.setSmallIcon(R.drawable.i_logo);
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(message);
      // Big text shows the full message when the notification is expanded. When a bitmap exists,
      // the big-picture style below replaces it, and the message then appears only as the one-line
      // content text.
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(message);

      notificationBuilder.setStyle(bigTextStyle);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSound(uriSound);
      notificationBuilder.setContentIntent(pendingIntent);

      if(bm != null)
      {
         notificationBuilder.setLargeIcon(bm);
         NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
         bigPictureStyle.bigPicture(bm);
         // Clearing the expanded large icon stops the same bitmap from showing twice, once as the
         // thumbnail and once as the big picture.
         bigPictureStyle.bigLargeIcon((Bitmap) null);
         notificationBuilder.setStyle(bigPictureStyle);
      }
		
      NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

      // Channels exist only from Android O onward. Creating a channel with an id that already
      // exists is allowed, so this runs for every notification.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
         notificationManager.createNotificationChannel(channel);
      }

      // Every message uses notification id 0, so a new push replaces any notification still
      // showing instead of stacking beside it.
      notificationManager.notify(0, notificationBuilder.build());
   }

   /**
    * Stores the token for a logged-in user; a logged-out user's token goes with the next sign-up.
    */
   private void sendTokenToServer(final String token)
   {
      SessionPrefs prefs = new SessionPrefs(getApplicationContext());
      if(!prefs.isLoggedIn())
      {
         return;
      }

      // Sends the stored profileid together with the token. Both callbacks ignore the result, so a
      // failed upload is not retried here.
      HashMap<String, String> data = new HashMap<>();
      data.put("profileid", prefs.getProfile().get("profileid"));
      data.put("tokenid", token);
      new VolleyApi(getApplicationContext(), "https://app-backend.example/apprelease3/userActions/", data, new SelectionListener()
      {
         @Override
         public void onError(String error)
         {
         }

         @Override
         public void onResponse(String response)
         {
         }
      }).sendRequest();
   }

}
