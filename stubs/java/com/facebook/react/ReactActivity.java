// Stand-in for React Native's ReactActivity (react-android needs its Android JNI library): starts
// the React host and is the context's current activity from resume until destroyed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {
  private ReactContext reactContext;

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    reactContext.onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    reactContext.onHostDestroy(this);
  }
}
