// Stand-in for the fetch2 library (not served here): a downloaded byte range of a download.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
  long getDownloadedBytes();
}
