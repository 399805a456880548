// Stand-in for net.gotev uploadservice 4 (not served here): runs uploads over OkHttp on worker threads
// and reports them to the GlobalRequestObservers of the app on the main thread.
package net.gotev.uploadservice;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.exceptions.UserCancelledUploadException;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.placeholders.Placeholder;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class UploadService {
  private static final Map<String, HttpUploadRequest<?>> tasks = new ConcurrentHashMap<>();
  /**
   * Uploads run on a plain thread pool in this stub, whereas the library runs them inside an
   * Android foreground service that keeps the process alive while it works.
   */
  private static final ExecutorService pool = Executors.newCachedThreadPool();
  private static final OkHttpClient http = new OkHttpClient();

  private UploadService() {}

  /** Ids of the uploads still running. */
  public static List<String> getTaskList() {
    return new ArrayList<>(tasks.keySet());
  }

  /** Stops a running upload; it ends with a UserCancelledUploadException. */
  public static void stopUpload(String uploadId) {
    HttpUploadRequest<?> r = tasks.get(uploadId);
    if (r != null) {
      r.stopped = true;
      if (r.call != null) {
        r.call.cancel();
      }
    }
  }

  static void start(HttpUploadRequest<?> r) {
    tasks.put(r.uploadId, r);
    pool.execute(() -> run(r));
  }

  private static void run(HttpUploadRequest<?> r) {
    long start = System.currentTimeMillis();
    long total = 0;
    Throwable error = null;
    ServerResponse response = null;
    for (int attempt = 0; !r.stopped; attempt++) {
      try {
        RequestBody body = r.body();
        total = body.contentLength();
        if (attempt == 0) {
          progress(r, new UploadInfo(r.uploadId, start, 0, total));
        }
        Request request = new Request.Builder().url(r.url).headers(r.headers.build())
            .method(r.method, counting(r, body, start)).build();
        r.call = http.newCall(request);
        if (r.stopped) {
          r.call.cancel();
        }
        try (Response res = r.call.execute()) {
          Map<String, String> headers = new LinkedHashMap<>();
          for (String name : res.headers().names()) {
            headers.put(name, res.header(name));
          }
          response = new ServerResponse(res.code(), res.body().bytes(), headers);
          error = res.isSuccessful() ? null : new IOException("Server answered " + res.code());
        }
      } catch (Exception e) {
        error = e;
      }
      if (error == null || attempt >= r.maxRetries) {
        break;
      }
      try {
        // The wait between retries is a fixed 500 ms in this stub, whereas the library takes it
        // from its retry policy and multiplies it after each attempt.
        Thread.sleep(500);
      } catch (InterruptedException e) {
        break;
      }
    }
    tasks.remove(r.uploadId);
    UploadInfo info = new UploadInfo(r.uploadId, start, error == null ? total : 0, total);
    Throwable failure = r.stopped ? new UserCancelledUploadException() : error;
    ServerResponse answer = response;
    post(r, info, failure == null ? 1 : r.stopped ? 3 : 2, (d, c) -> {
      if (failure == null) {
        d.onSuccess(c, info, answer);
      } else {
        d.onError(c, info, failure);
      }
      d.onCompleted(c, info);
    });
  }

  private static RequestBody counting(HttpUploadRequest<?> r, RequestBody body, long start) {
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return body.contentType();
      }

      @Override
      public long contentLength() throws IOException {
        return body.contentLength();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
          long sent;
          long last;

          @Override
          public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            sent += byteCount;
            long now = System.currentTimeMillis();
            if (now - last >= 100 || sent == total) {
              last = now;
              progress(r, new UploadInfo(r.uploadId, start, sent, total));
            }
          }
        });
        body.writeTo(counted);
        counted.flush();
      }
    };
  }

  private static void progress(HttpUploadRequest<?> r, UploadInfo info) {
    post(r, info, 0, (d, c) -> d.onProgress(c, info));
  }

  /** On the main thread: updates the notification (state 0..3 = progress, success, error, cancelled), then the observers. */
  private static void post(HttpUploadRequest<?> r, UploadInfo info, int state,
      BiConsumer<RequestObserverDelegate, Context> event) {
    Context app = r.context.getApplicationContext();
    new Handler(Looper.getMainLooper()).post(() -> {
      notify(r, info, state);
      for (GlobalRequestObserver o : GlobalRequestObserver.registered) {
        if (o.application == app) {
          event.accept(o.delegate, app);
        }
      }
    });
  }

  private static void notify(HttpUploadRequest<?> r, UploadInfo info, int state) {
    if (r.notificationConfig == null) {
      return;
    }
    UploadNotificationConfig c = r.notificationConfig.invoke(r.context, r.uploadId);
    UploadNotificationStatusConfig s =
        state == 0 ? c.progress : state == 1 ? c.success : state == 2 ? c.error : c.cancelled;
    NotificationManager nm =
        (NotificationManager) r.context.getSystemService(Context.NOTIFICATION_SERVICE);
    int id = r.uploadId.hashCode();
    if (state > 0 && s.autoClear) {
      nm.cancel(id);
      return;
    }
    NotificationCompat.Builder b = new NotificationCompat.Builder(r.context, c.notificationChannelId)
        .setContentTitle(fill(s.title, info)).setContentText(fill(s.message, info))
        .setSmallIcon(s.iconResourceID).setColor(s.iconColorInt).setLargeIcon(s.largeIcon)
        .setContentIntent(s.clickIntent).setDeleteIntent(s.onDismissed).setOngoing(state == 0);
    if (state == 0) {
      b.setProgress(100, info.getProgressPercent(), false);
    }
    nm.notify(id, b.build());
  }

  private static String fill(String text, UploadInfo info) {
    long secs = Math.max(1, (System.currentTimeMillis() - info.startTime) / 1000);
    return text.replace(Placeholder.Progress, info.getProgressPercent() + "%")
        .replace(Placeholder.UploadRate, info.getUploadedBytes() * 8 / 1000 / secs + " kbit/s")
        .replace(Placeholder.ElapsedTime, secs + " s");
  }
}
