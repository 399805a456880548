// Stand-in for the fetch2 library (not served here): callback taking one result.
package com.tonyodev.fetch2core;

public interface Func<T> {
  void call(T result);
}
