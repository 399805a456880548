// Stand-in for the fetch2 library (not served here): download states.
package com.tonyodev.fetch2;

public enum Status {
  NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED
}
