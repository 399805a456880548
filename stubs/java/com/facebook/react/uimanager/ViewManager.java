// Stand-in for React Native's ViewManager (react-android needs its Android JNI library); the app
// registers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
