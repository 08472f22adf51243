/*
 * Turns incoming data messages into a notification that opens StartActivity, and forwards new
 * tokens to FirebaseIDService. onMessageReceived parses the text of the message's data map as JSON
 * and passes it to showNotification. showNotification reads title, message and image from a nested
 * "data" object and resets two preference values. It creates the "my_channel_01" channel on
 * Android O and later, then posts a single notification under id 0.
 */
package wa.vdostatus.maker.reciever;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.StartActivity;
import wa.vdostatus.maker.utils.ActivityHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String notificationTitle;
    private void showNotification(Context context,JSONObject jsonObject )
    {
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            ActivityHelper sharedPref = new ActivityHelper (this);
            // Sets "ringtonesize" to true and "startpoint" to 0. CreateMusicService reads
            // "startpoint" as the index to resume downloads from, so its next run starts again at
            // the first track.
            sharedPref.putBoolean("ringtonesize", true);
            sharedPref.putInt("startpoint", 0);
            String title = dataObject.getString("title");
            String message = dataObject.getString("message");
            // getString throws JSONException if any of the three keys is missing; the catch below
            // logs it and no notification is shown.
            String image = dataObject.getString("image");
            long when = System.currentTimeMillis();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, StartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP: if StartActivity is already in the task, the activities
            // above it are closed rather than a new copy being stacked.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // notifications, and its extras are updated. FLAG_IMMUTABLE is needed when targeting
            // Android 12 and later.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Resources res = this.getResources();

            String appLabel = res.getString(R.string.app_name);
            notificationTitle = appLabel;
            notificationTitle = title;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                // Channels exist only from Android O. Creating an id that already exists does not
                // add a second channel, though it can update the channel's name, which here is the
                // message title.
                NotificationChannel notificationChannel = new NotificationChannel(
                        "my_channel_01", notificationTitle, NotificationManager.IMPORTANCE_HIGH);

                manager.createNotificationChannel(notificationChannel);
            }

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id must match the one created above, or the notification is not shown on
            // Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"my_channel_01");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setColor(Color.RED);
            builder.setContentTitle(notificationTitle);
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setSound(alarmSound);
            builder.setContentIntent(contentIntent);

            // With the fixed id 0, each new notification replaces the previous one instead of
            // adding another.
            manager.notify(0, builder.build());
        }
        catch (JSONException je)
        {
            Log.e("FCM Service","Json Exception: "+je.getMessage());
        }
        catch (Exception e)
        {
            Log.e("FCM Service","Exception: "+e.getMessage());
        }
    }
    /** The messaging library announces a new token here; FirebaseIDService posts it. */
    @Override
    public void onNewToken(String token) {
        // The upload is handed to FirebaseIDService through its "token" extra, which its
        // onStartCommand reads.
        startService(new Intent(this, FirebaseIDService.class).putExtra("token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("FCM Service", "onMessageReceived: ");

        // Only messages that carry a data payload produce a notification; a message with an empty
        // data map only logs.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FCM Service","Notification Message Body: " + remoteMessage.getData().toString());
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                    showNotification(getApplicationContext(),json);
            }
            catch (JSONException e)
            {
                // If the data text does not parse as JSON, the stack trace is printed and nothing
                // is shown.
                e.printStackTrace();
            }
        }
    }
}
