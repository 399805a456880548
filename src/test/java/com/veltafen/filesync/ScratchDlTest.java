package com.veltafen.filesync;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import com.veltafen.example.Host;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchDlTest {
  @Test
  public void t() throws Exception {
    okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
    server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("%PDF-1\nabc"));
    server.start();
    Host host = Host.start();
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[true]");
    host.call("PPBackgroundDownloader", "download", "[{\"id\":\"x\",\"url\":\"" + server.url("/x.pdf") + "\",\"destination\":\"" + host.context().getFilesDir() + "/x.pdf\"}]");
    host.await("downloadComplete", 5000);
    System.out.println("BOUND0 " + shadowOf((Application) host.context().getApplicationContext()).getBoundServiceConnections().size());
    host.call("PPBackgroundDownloader", "keepServiceRunning", "[false]");
    host.pump(500);
    System.out.println("BOUND " + shadowOf((Application) host.context().getApplicationContext()).getBoundServiceConnections().size()
      + " unbound " + shadowOf((Application) host.context().getApplicationContext()).getUnboundServiceConnections().size() + " svc " + host.service(FetchService.class));
    server.shutdown();
  }
}
