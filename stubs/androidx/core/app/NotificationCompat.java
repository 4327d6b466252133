// Stand-in for the library's notification builder, built through android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {
  /**
   * Fields are set directly in this stub; the library's builder fills them through chained setters
   * such as setContentTitle and setPriority.
   */
  public static final class Builder {
    private final Context context;
    private final String channelId;
    /** Carries the small icon and the flags. */
    public final Notification mNotification = new Notification();
    public CharSequence mContentTitle, mContentText;
    public PendingIntent mContentIntent, mFullScreenIntent;
    public int mPriority;
    public String mCategory;
    public long mTimeout;
    public boolean mSilent;

    public Builder(Context context, String channelId) {
      this.context = context;
      this.channelId = channelId;
    }

    /** Caps a text at 5120 characters. */
    public static CharSequence limitCharSequenceLength(CharSequence s) {
      return s != null && s.length() > 5120 ? s.subSequence(0, 5120) : s;
    }

    public void setFlag(int flag, boolean on) {
      if (on) mNotification.flags |= flag;
      else mNotification.flags &= ~flag;
    }

    public Notification build() {
      Notification.Builder b = new Notification.Builder(context, channelId).setSmallIcon(mNotification.icon)
          .setContentTitle(mContentTitle).setContentText(mContentText).setContentIntent(mContentIntent)
          .setPriority(mPriority).setCategory(mCategory).setTimeoutAfter(mTimeout).setSilent(mSilent);
      // Always passes true for highPriority here; the library passes whether FLAG_HIGH_PRIORITY is
      // set on the builder.
      if (mFullScreenIntent != null) b.setFullScreenIntent(mFullScreenIntent, true);
      Notification n = b.build();
      n.flags |= mNotification.flags;
      return n;
    }
  }
}
