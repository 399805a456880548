// Stand-in for React Native's IllegalViewOperationException (react-android needs its Android JNI library).
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String message) {
    super(message);
  }
}
