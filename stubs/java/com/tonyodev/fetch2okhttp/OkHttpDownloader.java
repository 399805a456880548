// Stand-in for the fetch2-okhttp library (not served here): Fetch's downloader over an OkHttpClient.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkHttpDownloader implements Downloader {
  private final OkHttpClient client;

  public OkHttpDownloader(OkHttpClient client) {
    this.client = client;
  }

  @Override
  public Response execute(String url, Map<String, String> headers, long from) throws IOException {
    Request.Builder b = new Request.Builder().url(url);
    for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
    if (from > 0) b.header("Range", "bytes=" + from + "-");
    Call call = client.newCall(b.build());
    okhttp3.Response r = call.execute();
    ResponseBody body = r.body();
    return new Response(r.code(), body.contentLength(), body.byteStream(), call::cancel);
  }
}
