// Stand-in for the fetch2 library (not served here): why a download failed, with the HTTP response
// when the server answered with a non-success status.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

public final class Error {
  public static final Error NONE = new Error("NONE", null);
  public static final Error UNKNOWN = new Error("UNKNOWN", null);

  private final String name;
  private final Downloader.Response httpResponse;

  Error(String name, Downloader.Response httpResponse) {
    this.name = name;
    this.httpResponse = httpResponse;
  }

  public Downloader.Response getHttpResponse() {
    return httpResponse;
  }

  @Override
  public String toString() {
    return name;
  }
}
