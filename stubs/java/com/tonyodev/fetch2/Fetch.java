// Stand-in for the fetch2 library (not served here): a download queue over the configured
// Downloader. Runs up to the concurrency limit at once, highest priority first, each on the network
// type it asks for; records are kept per namespace; listeners hear back on the main thread.
package com.tonyodev.fetch2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Fetch {
  /**
   * Download records live only in memory for the life of the process in this stub, unlike fetch2,
   * which keeps each namespace's records in a database so they outlast a restart.
   */
  private static final Map<String, Map<Integer, Download>> STORES = new HashMap<>();

  public static class Impl {
    public static Fetch getInstance(FetchConfiguration configuration) {
      return new Fetch(configuration);
    }
  }

  private static class Job {
    volatile boolean stopped;
    volatile Downloader.Response response;
  }

  private interface Callback {
    void on(FetchListener l);
  }

  private final FetchConfiguration config;
  private final Map<Integer, Download> records;
  private final Map<Integer, Job> jobs = new HashMap<>();
  private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
  private final ScheduledExecutorService pool;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final ConnectivityManager connectivity;
  private boolean retryPending;
  private volatile boolean closed;

  private Fetch(FetchConfiguration config) {
    this.config = config;
    synchronized (STORES) {
      records = STORES.computeIfAbsent(config.namespace, k -> new LinkedHashMap<>());
    }
    pool = Executors.newScheduledThreadPool(config.concurrentLimit + 1);
    connectivity = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  private void post(Callback c) {
    main.post(() -> {
      if (!closed) for (FetchListener l : listeners) c.on(l);
    });
  }

  public void addListener(FetchListener listener) {
    listeners.add(listener);
  }

  /** A request whose id is already known replaces the earlier download. */
  public void enqueue(Request request, Func<Request> func, Func<Error> func2) {
    // func2 is never called in this stub, unlike fetch2, which calls it with the Error when a
    // request can't be enqueued.
    if (closed) return;
    synchronized (records) {
      stop(request.getId());
      Download d = new Download(request, System.nanoTime());
      records.put(d.getId(), d);
      Download s = d.copy();
      post(l -> {
        l.onAdded(s);
        l.onQueued(s, false);
      });
    }
    if (func != null) main.post(() -> func.call(request));
    schedule();
  }

  private boolean networkAvailable(NetworkType type) {
    NetworkInfo n = connectivity.getActiveNetworkInfo();
    return n != null && n.isConnected()
        && (type != NetworkType.WIFI_ONLY || n.getType() == ConnectivityManager.TYPE_WIFI);
  }

  private void schedule() {
    synchronized (records) {
      if (closed) return;
      List<Download> queued = new ArrayList<>();
      for (Download d : records.values()) {
        if (d.status == Status.QUEUED && !jobs.containsKey(d.getId())) queued.add(d);
      }
      queued.sort((a, b) -> a.request.priority != b.request.priority
          ? b.request.priority.getValue() - a.request.priority.getValue() : Long.compare(a.order, b.order));
      boolean waiting = false;
      for (Download d : queued) {
        if (jobs.size() >= config.concurrentLimit) break;
        if (!networkAvailable(d.request.networkType)) {
          waiting = true;
          if (!d.waiting) {
            d.waiting = true;
            Download s = d.copy();
            post(l -> l.onWaitingNetwork(s));
          }
          continue;
        }
        d.waiting = false;
        d.status = Status.DOWNLOADING;
        Job job = new Job();
        jobs.put(d.getId(), job);
        pool.execute(() -> run(d, job));
      }
      if (waiting && !retryPending) {
        retryPending = true;
        pool.schedule(() -> {
          synchronized (records) {
            retryPending = false;
          }
          schedule();
        }, 1, TimeUnit.SECONDS);
      }
    }
  }

  private void progress(Download d, long startBytes, long startTime, boolean first) {
    long elapsed = Math.max(1, (System.nanoTime() - startTime) / 1000000);
    long speed = (d.downloaded - startBytes) * 1000 / elapsed;
    long eta = d.total > 0 && speed > 0 ? (d.total - d.downloaded) * 1000 / speed : -1;
    Download s = d.copy();
    DownloadBlock block = () -> s.downloaded;
    post(l -> {
      if (first) l.onStarted(s, Collections.singletonList(block), 1);
      l.onDownloadBlockUpdated(s, block, 1);
      l.onProgress(s, eta, speed);
    });
  }

  private void run(Download d, Job job) {
    File file = new File(d.request.file);
    try {
      long from = d.downloaded > 0 && file.exists() ? file.length() : 0;
      Downloader.Response r = config.downloader.execute(d.request.url, d.request.headers, from);
      job.response = r;
      try (InputStream in = r.getByteStream()) {
        if (r.getCode() < 200 || r.getCode() > 299) {
          fail(d, job, new Error("REQUEST_NOT_SUCCESSFUL", r), null);
          return;
        }
        boolean append = r.getCode() == 206;
        long startTime = System.nanoTime();
        long last = startTime;
        long startBytes;
        synchronized (records) {
          if (job.stopped) return;
          d.downloaded = append ? from : 0;
          d.total = r.getContentLength() < 0 ? -1 : d.downloaded + r.getContentLength();
          startBytes = d.downloaded;
          progress(d, startBytes, startTime, from == 0);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
          byte[] buf = new byte[8192];
          int n;
          while ((n = in.read(buf)) != -1) {
            if (job.stopped) return;
            out.write(buf, 0, n);
            synchronized (records) {
              d.downloaded += n;
              if (System.nanoTime() - last >= config.progressInterval * 1000000) {
                last = System.nanoTime();
                progress(d, startBytes, startTime, false);
              }
            }
          }
        }
        synchronized (records) {
          if (job.stopped) return;
          d.total = d.downloaded;
          d.status = Status.COMPLETED;
          progress(d, startBytes, startTime, false);
          Download s = d.copy();
          post(l -> l.onCompleted(s));
        }
      }
    } catch (IOException e) {
      fail(d, job, Error.UNKNOWN, e);
    } finally {
      synchronized (records) {
        jobs.remove(d.getId(), job);
      }
      schedule();
    }
  }

  private void fail(Download d, Job job, Error error, Throwable t) {
    synchronized (records) {
      if (job.stopped) return;
      d.status = Status.FAILED;
      d.error = error;
      Download s = d.copy();
      post(l -> l.onError(s, error, t));
    }
  }

  private void stop(int id) {
    Job j = jobs.get(id);
    if (j != null) {
      j.stopped = true;
      Downloader.Response r = j.response;
      if (r != null) r.cancel();
    }
  }

  private void update(int id, Status to, Status... from) {
    if (closed) return;
    synchronized (records) {
      Download d = records.get(id);
      if (d == null || !Arrays.asList(from).contains(d.status)) return;
      stop(id);
      d.status = to;
      if (to == Status.REMOVED || to == Status.DELETED) records.remove(id);
      if (to == Status.DELETED) new File(d.request.file).delete();
      Download s = d.copy();
      post(l -> {
        switch (to) {
          case PAUSED: l.onPaused(s); break;
          case QUEUED: l.onResumed(s); l.onQueued(s, false); break;
          case CANCELLED: l.onCancelled(s); break;
          case REMOVED: l.onRemoved(s); break;
          default: l.onDeleted(s);
        }
      });
    }
  }

  public void pause(int id) {
    update(id, Status.PAUSED, Status.QUEUED, Status.DOWNLOADING);
  }

  public void resume(int id) {
    update(id, Status.QUEUED, Status.PAUSED);
    schedule();
  }

  public void cancel(int id) {
    update(id, Status.CANCELLED, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED, Status.FAILED);
  }

  public void cancelAll() {
    synchronized (records) {
      for (int id : new ArrayList<>(records.keySet())) cancel(id);
    }
  }

  public void remove(int id) {
    update(id, Status.REMOVED, Status.values());
  }

  /** Like remove, and the file goes too. */
  public void delete(int id) {
    update(id, Status.DELETED, Status.values());
  }

  public void removeAll() {
    synchronized (records) {
      for (int id : new ArrayList<>(records.keySet())) remove(id);
    }
  }

  /** Reports on the main thread whether anything is queued or downloading. */
  public void hasActiveDownloads(boolean includeAddedDownloads, Func<Boolean> func) {
    // includeAddedDownloads is ignored in this stub, unlike fetch2, where true also counts
    // downloads in the ADDED state, a status this stub's Status enum lacks.
    boolean active = false;
    synchronized (records) {
      for (Download d : records.values()) {
        active |= d.status == Status.QUEUED || d.status == Status.DOWNLOADING;
      }
    }
    boolean result = active;
    main.post(() -> func.call(result));
  }

  /** Stops the running transfers (they stay queued in the namespace) and silences the listeners. */
  public void close() {
    synchronized (records) {
      if (closed) return;
      closed = true;
      for (int id : jobs.keySet()) {
        stop(id);
        Download d = records.get(id);
        if (d != null && d.status == Status.DOWNLOADING) d.status = Status.QUEUED;
      }
    }
    pool.shutdown();
    listeners.clear();
  }

  public boolean isClosed() {
    return closed;
  }
}
