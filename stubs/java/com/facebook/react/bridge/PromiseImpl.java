// Stand-in for React Native's PromiseImpl (react-android needs its Android JNI library): settles
// once, handing "resolve <call>" or "reject <call>" to the JS side; later calls are ignored.
package com.facebook.react.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

public class PromiseImpl implements Promise {
  private final CatalystInstance bridge;
  private final String call;
  private final AtomicBoolean settled = new AtomicBoolean();

  PromiseImpl(CatalystInstance bridge, String call) {
    this.bridge = bridge;
    this.call = call;
  }

  @Override
  public void resolve(Object value) {
    if (settled.compareAndSet(false, true)) {
      bridge.emit("resolve " + call, value);
    }
  }

  @Override
  public void reject(String code, String message) {
    if (settled.compareAndSet(false, true)) {
      WritableMap error = Arguments.createMap();
      error.putString("code", code);
      error.putString("message", message);
      bridge.emit("reject " + call, error);
    }
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage());
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.getMessage());
  }
}
