// Stand-in for the fetch2 library (not served here): the HTTP client Fetch downloads through.
package com.tonyodev.fetch2core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface Downloader {

  /** Sends a GET for url with headers, asking for bytes from offset on when from > 0. */
  Response execute(String url, Map<String, String> headers, long from) throws IOException;

  class Response {
    private final int code;
    private final long contentLength;
    private final InputStream body;
    private final Runnable canceller;

    public Response(int code, long contentLength, InputStream body, Runnable canceller) {
      this.code = code;
      this.contentLength = contentLength;
      this.body = body;
      this.canceller = canceller;
    }

    public int getCode() {
      return code;
    }

    public long getContentLength() {
      return contentLength;
    }

    public InputStream getByteStream() {
      return body;
    }

    /** Aborts the transfer from any thread. */
    public void cancel() {
      canceller.run();
    }
  }
}
