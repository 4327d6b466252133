/*
 * Robolectric tests of PririRioService's foreground notification, its single worker thread, and
 * how it turns the server's event stream into message and call notifications and ringing signals.
 * Each test creates the service and a talkroom.Server, signs in by setting the session cookie,
 * starts the service and pushes events through the server, then polls with waitFor until the
 * worker thread's effects show up.
 */
package app.priririo.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import talkroom.Server;

@RunWith(RobolectricTestRunner.class)
public class PririRioServiceTest {
  private final Server server = new Server("session=s", new File("none.apk"));
  /**
   * create runs onCreate only; startCommand later starts the foreground work and the worker.
   */
  private final ServiceController<PririRioService> service = Robolectric.buildService(PririRioService.class).create();
  private final ShadowNotificationManager nm = shadowOf(service.get().getSystemService(NotificationManager.class));

  public PririRioServiceTest() throws Exception {
    // MainActivity.resumed is static and another test may leave it true; resetting it makes every
    // test start with the activity in the background.
    MainActivity.resumed = false;
  }

  /** Polls, running the main looper, until {@code s} gives neither null nor false. */
  static <T> T waitFor(Supplier<T> s) throws InterruptedException {
    // At most 200 rounds of 50 ms, about 10 s, before failing.
    for (int i = 0; i < 200; i++) {
      // Idling the main looper runs whatever was posted to the main thread, which Robolectric
      // otherwise leaves queued.
      shadowOf(Looper.getMainLooper()).idle();
      T t = s.get();
      // Boolean.FALSE counts as not ready, so a boolean supplier works as a condition.
      if (t != null && !Boolean.FALSE.equals(t)) return t;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }

  @After
  public void stop() {
    // Destroying the service ends its worker loop; the server is stopped after every test.
    service.destroy();
    server.stop();
  }

  /** Signs in, starts the service and streams the events, written with ' for ". */
  private void stream(String... events) throws InterruptedException {
    CookieManager.getInstance().setCookie("https://app.talkroom.example", "session=s");
    service.startCommand(0, 1);
    // Events are written with single quotes and turned into JSON here; each send is repeated until
    // it returns more than zero.
    for (String e : events) waitFor(() -> server.send(e.replace('\'', '"')) > 0);
  }

  @Test
  public void serviceRunsQuietlyInTheForegroundWithOneWorker() throws Exception {
    // onCreate alone registers three notification channels.
    assertEquals(3, nm.getNotificationChannels().size());
    PririRioService s = service.startCommand(0, 1).get();
    Notification n = shadowOf(s).getLastForegroundNotification();
    assertEquals("connection", n.getChannelId());
    assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
    assertEquals(Notification.PRIORITY_MIN, n.priority);
    assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    Thread worker = s.liveThread;
    // A second start command must keep the same worker, so the service never runs two loops.
    service.startCommand(0, 2);
    assertSame(worker, s.liveThread);
    service.destroy();
    // After destroy the worker must end within 5 s.
    worker.join(5000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void incomingUnmutedMessagesNotifyOncePerRoom() throws Exception {
    // Only incoming, unmuted messages notify: the malformed {, the outgoing one and the muted one
    // give nothing, and r1's two messages share one notification.
    stream("{", "{'type':'message','room':'out'}", "{'type':'message','room':'m','incoming':true,'muted':true}",
        "{'type':'message','room':'r1','incoming':true}", "{'type':'message','room':'r1','incoming':true}",
        "{'type':'message','room':'r2','incoming':true}");
    // The notification id is the room's hashCode, so a second message for r1 replaces the first.
    assertEquals("messages", waitFor(() -> nm.getNotification("r2".hashCode())).getChannelId());
    assertNotNull(nm.getNotification("r1".hashCode()));
    assertEquals(3, nm.size()); // with the foreground notification
  }

  @Test
  public void callsRingUntilTheyAreOver() throws Exception {
    // An offer marked mine must not ring; c1 is an incoming 1:1 offer and g1 a group ring.
    stream("{'type':'call','mine':true,'room':'r','signal':{'kind':'offer','callId':'c0'}}",
        "{'type':'call','room':'r','signal':{'kind':'offer','callId':'c1'}}",
        "{'type':'call','room':'g','signal':{'kind':'g-ring','callId':'g1'}}");
    Notification n = waitFor(() -> nm.getNotification("c1".hashCode()));
    assertNull(nm.getNotification("c0".hashCode()));
    assertEquals("calls", n.getChannelId());
    assertEquals("Incoming call", n.extras.getString(Notification.EXTRA_TITLE));
    // Insistent, full-screen and timed out after 40000 ms, so the ring stops after 40 s even if no
    // end event arrives.
    assertNotEquals(0, n.flags & Notification.FLAG_INSISTENT);
    assertNotNull(n.fullScreenIntent);
    assertEquals(40000, n.getTimeoutAfter());
    n = waitFor(() -> nm.getNotification("g1".hashCode()));
    assertEquals("Incoming group call", n.extras.getString(Notification.EXTRA_TITLE));
    // The service POSTs a ringing signal for the 1:1 call: room r and the JSON body with callId
    // c1.
    String[] signal = waitFor(() -> server.signals.isEmpty() ? null : server.signals.get(0));
    assertEquals("r", signal[0]);
    assertEquals("{\"kind\":\"ringing\",\"callId\":\"c1\"}", signal[1]);
    // With the activity marked resumed, an end for c1 and one's own join of g1 must clear both
    // call notifications.
    MainActivity.resumed = true;
    stream("{'type':'call','signal':{'kind':'end','callId':'c1'}}",
        "{'type':'call','mine':true,'signal':{'kind':'g-join','callId':'g1'}}");
    waitFor(() -> nm.getNotification("c1".hashCode()) == null && nm.getNotification("g1".hashCode()) == null);
    // One signal in all: the group ring and the later events sent none.
    assertEquals(1, server.signals.size());
  }

  @Test
  public void streamNeedsASessionAndBacksOffWhenRefused() throws Exception {
    PririRioService s = service.get();
    s.running = true;
    // Without a session cookie streamEvents returns false at once.
    assertFalse(s.streamEvents());
    CookieManager.getInstance().setCookie("https://app.talkroom.example", "session=other");
    // With a cookie the server refuses, the call has not returned after one second; the interrupt
    // then ends it.
    Thread t = new Thread(() -> {
      try {
        s.streamEvents();
      } catch (Exception ignored) {
      }
    });
    t.start();
    t.join(1000);
    assertTrue(t.isAlive());
    t.interrupt();
  }
}
