/*
 * Foreground service that keeps a server event stream open while the activity is not in front, and
 * turns the stream's events into notifications. onCreate registers the connection, messages and
 * calls channels. onStartCommand posts the ongoing connection notification, promotes the service
 * to the foreground and starts a daemon worker thread unless the volatile running flag is already
 * set. streamEvents reads the stream line by line and passes each data payload to handleEvent,
 * which posts or cancels message and call notifications and reads MainActivity.resumed to stay
 * quiet while the activity is in front. onDestroy clears running and interrupts the worker.
 */
package app.priririo.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class PririRioService extends Service {
  public static final class Companion {
    /** Starts the foreground service if the user turned background notifications on. */
    public static void startIfEnabled(Context ctx) {
      // The preference defaults to false, so nothing starts until the user has turned it on.
      if (!ctx.getSharedPreferences("priririo", MODE_PRIVATE).getBoolean("background_notifications", false)) return;
      Intent i = new Intent(ctx, PririRioService.class);
      // Any exception from starting the service is swallowed, so callers of startIfEnabled never
      // fail here.
      try {
        ctx.startForegroundService(i);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Written on the main thread in onStartCommand and onDestroy, and read by the stream loop on the
   * worker thread, hence volatile.
   */
  public volatile boolean running;
  /**
   * Kept so that onDestroy can interrupt the worker.
   */
  public Thread liveThread;

  @Override
  public void onCreate() {
    super.onCreate();
    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Minimum importance keeps the permanent connection notification as unobtrusive as possible.
    NotificationChannel conn = new NotificationChannel(
        "connection", "Background connection", NotificationManager.IMPORTANCE_MIN);
    conn.setDescription("Keeps Talkroom connected for messages and calls while it's closed");
    conn.setShowBadge(false);
    nm.createNotificationChannel(conn);

    NotificationChannel msgs = new NotificationChannel(
        "messages", "Messages", NotificationManager.IMPORTANCE_HIGH);
    msgs.setDescription("New messages");
    nm.createNotificationChannel(msgs);

    NotificationChannel calls = new NotificationChannel(
        "calls", "Calls", NotificationManager.IMPORTANCE_HIGH);
    calls.setDescription("Incoming calls");
    AudioAttributes ringAudio = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
    calls.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), ringAudio);
    calls.enableVibration(true);
    // The pattern is a 0 ms delay, then 800 ms on, 600 ms off, 800 ms on and 600 ms off.
    calls.setVibrationPattern(new long[]{0, 800, 600, 800, 600});
    nm.createNotificationChannel(calls);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "connection");
    builder.mNotification.icon = R.mipmap.icon;
    builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength("Talkroom");
    builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength("Connected for messages and calls");
    builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
    builder.mSilent = true;
    builder.mPriority = Notification.PRIORITY_MIN;
    builder.mContentIntent = pendingIntentFor(0);
    Notification n = builder.build();
    // Android 14 and later need a foreground service type, so data sync is declared there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    } else {
      startForeground(1, n);
    }
    // Repeated start commands, including restarts under START_STICKY, reuse the running worker
    // instead of starting a second one.
    if (!running) {
      running = true;
      liveThread = new Thread(new BackgroundTask(1, this), "priririo-live");
      liveThread.setDaemon(true);
      liveThread.start();
    }
    return START_STICKY;
  }

  /**
   * Opens one connection to the event stream and hands every "data: " line to handleEvent.
   * Returns false when there is no session cookie or the server refuses the stream, true once
   * the stream has been read to its end or the service stopped.
   */
  public final boolean streamEvents() throws IOException, InterruptedException {
    // The session cookie lives in the WebView's CookieManager.
    String cookie = CookieManager.getInstance().getCookie("https://app.talkroom.example");
    // No request is made without a cookie, so the caller gets false at once.
    if (cookie == null) return false; // not signed in
    HttpURLConnection conn =
        (HttpURLConnection) new URL("https://app.talkroom.example/api/events?bg=1")
            .openConnection();
    conn.setRequestProperty("Cookie", cookie);
    conn.setRequestProperty("Accept", "text/event-stream");
    // A connect that takes more than 15 s, or a read that gets no data for 70 s, throws out of
    // this method as an IOException.
    conn.setConnectTimeout(15000);
    conn.setReadTimeout(70000);
    try {
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        // Not signed in yet: back off rather than spin.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) Thread.sleep(300000);
        return false;
      }
      try (BufferedReader r = new BufferedReader(
          new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        // running is checked before each read, so a stop takes effect once the next line arrives
        // or the read times out.
        while (running && (line = r.readLine()) != null) {
          // Only data lines are used, and the 6-character prefix is dropped: "data: {...}" becomes
          // "{...}". Other stream lines are ignored.
          if (line.startsWith("data: ")) handleEvent(line.substring(6));
        }
      }
      return true;
    } finally {
      // The connection is released on every exit path, including the early false returns and
      // exceptions.
      conn.disconnect();
    }
  }

  public final void handleEvent(String data) {
    JSONObject ev;
    // Payloads that are not valid JSON are dropped silently.
    try { ev = new JSONObject(data); } catch (Exception e) { return; }
    String type = ev.optString("type");
    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // A call that was answered, ended, declined, busy or left clears its notification,
    // whether or not the app is in front.
    if ("call".equals(type)) {
      JSONObject signal = ev.optJSONObject("signal");
      String k = signal != null ? signal.optString("kind") : "";
      if (signal != null && (CollectionsKt.listOf("answer", "end", "decline", "busy", "g-leave").contains(k)
          || ("g-join".equals(k) && ev.optBoolean("mine")))) {
        // The id is callId.hashCode(), the same id under which the ringing notification was posted
        // below, so this cancel reaches it.
        nm.cancel(signal.optString("callId").hashCode());
        return;
      }
    }
    if (MainActivity.resumed) return; // only notify while the app is not in front
    if ("message".equals(type)) {
      // Only incoming messages in rooms that are not muted notify.
      if (!ev.optBoolean("incoming") || ev.optBoolean("muted")) return;
      String room = ev.optString("room");
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "messages");
      builder.mNotification.icon = R.mipmap.icon;
      builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength("Talkroom");
      builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength("You have a new message");
      builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
      builder.mPriority = Notification.PRIORITY_HIGH;
      builder.mCategory = Notification.CATEGORY_MESSAGE;
      // The room's hash serves as both notification id and request code, so new messages in one
      // room replace a single notification, and each room keeps its own PendingIntent.
      builder.mContentIntent = pendingIntentFor(room.hashCode());
      nm.notify(room.hashCode(), builder.build());
    } else if ("call".equals(type)) {
      // Call events the user caused are never announced.
      if (ev.optBoolean("mine")) return;
      JSONObject signal = ev.optJSONObject("signal");
      if (signal == null) return;
      String callId = signal.optString("callId");
      String k = signal.optString("kind");
      if (!("g-ring".equals(k) || "offer".equals(k) || "g-leave".equals(k) || "end".equals(k)
          || "decline".equals(k) || "busy".equals(k) || "answer".equals(k))) return;
      int nid = callId.hashCode();
      if ("g-leave".equals(k) || "end".equals(k) || "decline".equals(k) || "busy".equals(k)
          || "answer".equals(k)) {
        // call over: drop its notification
        nm.cancel(nid);
        return;
      }
      // g-ring marks a group call; an offer is a one-to-one call.
      boolean group = "g-ring".equals(signal.optString("kind"));
      // Ringing call notification: full-screen intent, insistent, times out after 40 s.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calls");
      builder.mNotification.icon = R.mipmap.icon;
      builder.mContentTitle =
          NotificationCompat.Builder.limitCharSequenceLength(group ? "Incoming group call" : "Incoming call");
      builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength("Tap to open Talkroom");
      builder.mPriority = Notification.PRIORITY_MAX;
      builder.mCategory = Notification.CATEGORY_CALL;
      builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
      builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
      builder.mTimeout = 40000L;
      builder.mContentIntent = pendingIntentFor(nid);
      // A full-screen intent lets the system show the call screen directly, for example on the
      // lock screen, where that is allowed.
      builder.mFullScreenIntent = pendingIntentFor(nid);
      builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
      Notification n = builder.build();
      // FLAG_INSISTENT is set on the built Notification, so the ringtone repeats until the
      // notification is cancelled or opened.
      n.flags |= Notification.FLAG_INSISTENT;
      nm.notify(nid, n);
      if (!group) {
        String room = ev.optString("room");
        // One-to-one calls start the extra server task only when both the call id and the room are
        // present.
        if (callId.isEmpty() || room.isEmpty()) return;
        new Thread(new ServerTask(1, callId, room)).start();
      }
    }
  }

  public final PendingIntent pendingIntentFor(int requestCode) {
    Intent i = new Intent(this, MainActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The intents differ only in request code, so the code keeps their PendingIntents apart;
    // FLAG_UPDATE_CURRENT refreshes an existing one, and SINGLE_TOP reuses the activity if it is
    // already on top.
    return PendingIntent.getActivity(this, requestCode, i,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  @Override
  public void onDestroy() {
    // running is cleared before the interrupt, so the worker finds the loop condition false once
    // it wakes.
    running = false;
    Thread t = liveThread;
    if (t != null) t.interrupt(); // wake the worker from a blocking sleep
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started.
    return null;
  }
}
