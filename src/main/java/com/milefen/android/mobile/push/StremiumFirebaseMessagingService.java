/*
 * Turns incoming push data messages into system notifications that open the video browser
 * activity. onMessageReceived parses the JSON stored under the "notification" data key and hands
 * it to sendNotification. That either shows the notification at once or, when an image URL is
 * present, first downloads the image in an ImageLoadTask whose onPostExecute shows it with the
 * bitmap. createActionIntent maps the primary action to extras on a single-top
 * VideoBrowserActivity intent, and showNotification wraps that intent in a one-shot PendingIntent
 * posted on the "notifications" channel.
 */
package com.milefen.android.mobile.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.obtera.milefen.common.model.NotificationInstance;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.Video;
import com.milefen.android.R;
import com.milefen.android.mobile.VideoBrowserActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import json.mapper.ObjectMapperProvider;
import app.auth.browse.RecordingsBrowserFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class StremiumFirebaseMessagingService extends FirebaseMessagingService {

    public static final int DEFAULT_ID = 0;
    /**
     * The same ID is used to create the channel and to build each notification, so the builder
     * always targets the channel created just before it.
     */
    public static final String CHANNEL_ID = "notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored entirely.
        if (remoteMessage.getData().size() > 0) {
            try {
                NotificationInstance notification = ObjectMapperProvider.getMapper()
                        .readValue(remoteMessage.getData().get("notification"), NotificationInstance.class);

                // Unknown action types are rejected before anything is shown; a message without an
                // action is shown and opens the app.
                if (notification.getPrimaryAction() != null) {
                    NotificationInstance.Action.Type.valueOf(notification.getPrimaryAction().getType());
                }

                sendNotification(notification);
            } catch (IOException ex) {
                // Malformed or unreadable JSON is only logged, and nothing is shown.
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                // Unknown action type: no notification is shown
            }
        }
    }

    public final void showNotification(String title, String body, Bitmap image, Intent intent) {
        // Title and body are also passed as extras, so the opened activity can read them.
        intent.putExtra("title", title);
        intent.putExtra("body", body);

        int displayNotificationId = 0;
        Random rand = new Random();
        // One random value serves as both the PendingIntent request code and the notification ID,
        // so separate notifications usually neither replace each other nor share an intent; for
        // example, nextInt() returning 41 gives 42 for both, and Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        int requestCode = displayNotificationId = rand.nextInt() + 1;
        // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops receivers from
        // altering its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, and creating one that already exists does not
        // duplicate it, so doing this on every notification is allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setTicker(title);
        notificationBuilder.setSmallIcon(R.drawable.actionbar_logo);
        // The image is null when there is no image URL or the download failed, and then no large
        // icon is shown.
        notificationBuilder.setLargeIcon(image);
        notificationBuilder.setSound(defaultSoundUri);

        Notification notification = notificationBuilder.build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(displayNotificationId, notification);
    }

    public final Intent createBrowserIntent() {
        Intent activityIntent = new Intent(this, VideoBrowserActivity.class);
        // With SINGLE_TOP, an already visible VideoBrowserActivity receives the intent through
        // onNewIntent instead of a new instance being stacked.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return activityIntent;
    }

    /**
     * No action, or any type string that is not a known action type, falls back to a plain
     * browser intent.
     */
    public final Intent createActionIntent(NotificationInstance.Action action) {
        NotificationInstance.Action.Type actionType;
        if (action == null) {
            return createBrowserIntent();
        }
        try {
            actionType = NotificationInstance.Action.Type.valueOf(action.getType());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return createBrowserIntent();
        }

        switch(actionType) {
            case WATCH_RECORDING: {
                Recording recording = action.getRecording();
                RecordingsBrowserFragment.createPlaybackMedia(recording, null);
                Intent activityIntent = createBrowserIntent();
                // The enum constant itself goes in as the serializable "action" extra, along with
                // the recording.
                activityIntent.putExtra("action", NotificationInstance.Action.Type.WATCH_RECORDING);
                activityIntent.putExtra("recording", recording);
                return activityIntent;
            }
            case WATCH_CHANNEL: {
                Video channel = action.getChannel();
                Intent activityIntent = createBrowserIntent();
                activityIntent.putExtra("action", NotificationInstance.Action.Type.WATCH_CHANNEL);
                // Only the channel's ID travels in the intent, not the whole channel object.
                activityIntent.putExtra("channelId", channel.getId());
                return activityIntent;
            }
            case LAUNCH_URL: {
                String url = action.getUrl();
                Intent activityIntent = createBrowserIntent();
                activityIntent.putExtra("action", NotificationInstance.Action.Type.LAUNCH_URL);
                activityIntent.putExtra("url", url);
                return activityIntent;
            }
            // Both view actions need no payload, so only the action type is attached.
            case VIEW_DVR:
            case VIEW_LIVETV:
                Intent activityIntent = createBrowserIntent();
                activityIntent.putExtra("action", actionType);
                return activityIntent;
        }

        // Reached only for a parsed type that none of the cases above handles.
        return createBrowserIntent();
    }

    /**
     * With an image URL, posting is deferred until the background download finishes; without one,
     * the notification is posted synchronously.
     */
    public final void sendNotification(NotificationInstance notification) {
        if (notification.getImageUrl() != null) {
            new ImageLoadTask(this, notification).execute();
        } else {
            showNotification(notification.getTitle(), notification.getBody(), null, createActionIntent(notification.getPrimaryAction()));
        }
    }

    /**
     * An inner class, so onPostExecute can call the enclosing service's showNotification. The URL
     * comes from the held instance rather than from the execute arguments, which are passed empty.
     */
    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        public NotificationInstance instance;

        public ImageLoadTask(Context context, NotificationInstance instance) {
            this.instance = instance;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // Declared outside the try so that the finally block can reach it.
            HttpURLConnection connection = null;
            try {
                URL url = new URL(instance.getImageUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is returned as the bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection's socket is let go on every path.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached only after a malformed URL or an I/O error.
            return null;
        }

        @Override
        @TargetApi(16)
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread once the download ends, and posts the notification even when
            // the bitmap is null.
            showNotification(instance.getTitle(), instance.getBody(), bitmap, createActionIntent(instance.getPrimaryAction()));
        }
    }
}
