// Stand-in for the fetch2 library (not served here): settings of a Fetch instance.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class FetchConfiguration {
  final Context context;
  final int concurrentLimit;
  final long progressInterval;
  final String namespace;
  final Downloader downloader;

  private FetchConfiguration(Builder b) {
    context = b.context;
    concurrentLimit = b.concurrentLimit;
    progressInterval = b.progressInterval;
    namespace = b.namespace;
    downloader = b.downloader;
  }

  public static class Builder {
    private final Context context;
    private int concurrentLimit = 1;
    private long progressInterval = 2000;
    private String namespace = "LibGlobalFetchLib";
    private Downloader downloader;

    public Builder(Context context) {
      this.context = context.getApplicationContext();
    }

    public Builder setDownloadConcurrentLimit(int limit) {
      concurrentLimit = limit;
      return this;
    }

    public Builder setProgressReportingInterval(long ms) {
      progressInterval = ms;
      return this;
    }

    public Builder setNamespace(String namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setHttpDownloader(Downloader downloader) {
      this.downloader = downloader;
      return this;
    }

    public FetchConfiguration build() {
      // Falls back to an OkHttp downloader in this stub, unlike fetch2, whose default downloader
      // is built on HttpURLConnection.
      if (downloader == null) downloader = new OkHttpDownloader(new OkHttpClient());
      return new FetchConfiguration(this);
    }
  }
}
