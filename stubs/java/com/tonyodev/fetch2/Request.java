// Stand-in for the fetch2 library (not served here): a download request; its id follows from url
// and file, so it is known before Fetch takes it.
package com.tonyodev.fetch2;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
  final String url;
  final String file;
  final Map<String, String> headers = new LinkedHashMap<>();
  Priority priority = Priority.NORMAL;
  NetworkType networkType = NetworkType.ALL;

  public Request(String url, String file) {
    this.url = url;
    this.file = file;
  }

  public int getId() {
    return url.hashCode() * 31 + file.hashCode();
  }

  public void addHeader(String key, String value) {
    headers.put(key, value);
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setNetworkType(NetworkType networkType) {
    this.networkType = networkType;
  }
}
