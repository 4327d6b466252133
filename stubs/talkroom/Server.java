// Stand-in for the app's server, https://app.talkroom.example: HTTPS on 127.0.0.1:443 with the key of
// javax.net.ssl.keyStore; jdk.net.hosts.file points the host here.
package talkroom;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public final class Server {
  private final HttpsServer server;
  private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
  /** Each signal received: its room and its body. */
  public final List<String[]> signals = new CopyOnWriteArrayList<>();

  /** Signs in requests whose Cookie header holds {@code session}; serves {@code apk} under its name. */
  public Server(String session, File apk) throws Exception {
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      String cookie = x.getRequestHeaders().getFirst("Cookie");
      if (cookie == null || !cookie.contains(session)) {
        x.sendResponseHeaders(401, -1);
      } else if (path.equals("/api/events")) {
        x.getResponseHeaders().set("Content-Type", "text/event-stream");
        x.sendResponseHeaders(200, 0);
        streams.add(x.getResponseBody());
        return;
      } else if (path.endsWith("/" + apk.getName())) {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
      } else if (path.matches("/api/rooms/[^/]+/signal") && x.getRequestMethod().equals("POST")) {
        signals.add(new String[]{path.split("/")[3], new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
        x.sendResponseHeaders(204, -1);
      } else {
        x.sendResponseHeaders(404, -1);
      }
      x.close();
    });
    server.start();
  }

  /** Sends an event to each open stream; returns how many took it. */
  public int send(String json) {
    int n = 0;
    for (OutputStream out : streams) {
      try {
        out.write(("data: " + json + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        n++;
      } catch (IOException e) {
        streams.remove(out);
      }
    }
    return n;
  }

  public void stop() {
    server.stop(0);
  }
}
