// Stand-in for React Native's bridge (react-android needs its Android JNI library): runs a JS call
// (module, method, JSON args; a Promise appended where the method's last parameter is one) on the
// native-modules thread, and hands events and promise results to the JS side as JSON text.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CatalystInstance {
  public interface JSListener {
    void onMessage(String name, String json);
  }

  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final Handler nativeModulesHandler;
  private volatile JSListener listener;

  public CatalystInstance(List<NativeModule> nativeModules) {
    for (NativeModule m : nativeModules) {
      modules.put(m.getName(), m);
    }
    HandlerThread thread = new HandlerThread("mqt_native_modules");
    thread.setDaemon(true);
    thread.start();
    nativeModulesHandler = new Handler(thread.getLooper());
  }

  public void setJSListener(JSListener listener) {
    this.listener = listener;
  }

  public boolean runOnNativeModulesQueueThread(Runnable runnable) {
    return nativeModulesHandler.post(runnable);
  }

  public NativeModule getNativeModule(String name) {
    return modules.get(name);
  }

  public Collection<NativeModule> getNativeModules() {
    return modules.values();
  }

  // "getConstants" reads the module's constants, as JS does on first use: "constants <Module>".
  // A call that throws gives "error <Module>.<method>".
  public void callNativeMethod(String module, String method, String jsonArgs) {
    nativeModulesHandler.post(() -> {
      String call = module + "." + method;
      try {
        NativeModule m = modules.get(module);
        if (m == null) {
          throw new IllegalArgumentException("No native module " + module);
        }
        if (method.equals("getConstants")) {
          emit("constants " + module, ((ReactContextBaseJavaModule) m).getConstants());
          return;
        }
        JSONArray args = new JSONArray(jsonArgs);
        for (Method x : m.getClass().getMethods()) {
          if (x.getName().equals(method) && x.isAnnotationPresent(ReactMethod.class)) {
            Class<?>[] types = x.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
              values[i] = types[i] == Promise.class
                  ? new PromiseImpl(this, call) : toParam(types[i], Arguments.fromJava(args.opt(i), true));
            }
            x.invoke(m, values);
            return;
          }
        }
        throw new IllegalArgumentException("No @ReactMethod " + call);
      } catch (Exception e) {
        Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
        t.printStackTrace();
        WritableMap error = Arguments.createMap();
        error.putString("message", t.toString());
        emit("error " + call, error);
      }
    });
  }

  private static Object toParam(Class<?> type, Object v) {
    if (type == int.class || type == Integer.class) return Arguments.toInt(v);
    if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
    return v;
  }

  void emit(String name, Object data) {
    String json = Arguments.toJson(data);
    JSListener l = listener;
    if (l != null) {
      l.onMessage(name, json);
    }
  }
}
