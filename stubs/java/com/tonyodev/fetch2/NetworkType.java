// Stand-in for the fetch2 library (not served here): the network a download may run on.
package com.tonyodev.fetch2;

public enum NetworkType {
  ALL(0), WIFI_ONLY(1);

  private final int value;

  NetworkType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** Unknown values give ALL. */
  public static NetworkType valueOf(int value) {
    for (NetworkType t : values()) if (t.value == value) return t;
    return ALL;
  }
}
