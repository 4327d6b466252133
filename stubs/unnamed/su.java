// Stand-in for the library's notification builder, built through android.app.Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class su {
  private final Context context;
  private final String channelId;
  /** Carries the small icon and the flags. */
  public final Notification u = new Notification();
  public CharSequence e, f;
  public PendingIntent g, h;
  public int j;
  public String o;
  public long t;
  public boolean v;

  public su(Context context, String channelId) {
    this.context = context;
    this.channelId = channelId;
  }

  /** Caps a text at 5120 characters. */
  public static CharSequence b(CharSequence s) {
    return s != null && s.length() > 5120 ? s.subSequence(0, 5120) : s;
  }

  public void c(int flag, boolean on) {
    if (on) u.flags |= flag;
    else u.flags &= ~flag;
  }

  public Notification a() {
    Notification.Builder b = new Notification.Builder(context, channelId).setSmallIcon(u.icon)
        .setContentTitle(e).setContentText(f).setContentIntent(g).setPriority(j).setCategory(o)
        .setTimeoutAfter(t).setSilent(v);
    if (h != null) b.setFullScreenIntent(h, true);
    Notification n = b.build();
    n.flags |= u.flags;
    return n;
  }
}
