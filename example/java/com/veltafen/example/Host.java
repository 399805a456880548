package com.veltafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays JavaScript against the app under Robolectric and does Android's part that Robolectric
 * leaves to the caller: runs the main looper with the clock following real time, creates, starts,
 * binds and stops the manifest's services, and launches, pauses, resumes and destroys activities.
 */
public class Host {
  public static final class Line {
    public final String name;
    public final String json;
    private boolean awaited;

    Line(String name, String json) {
      this.name = name;
      this.json = json;
    }

    @Override
    public String toString() {
      return name + " " + json;
    }
  }

  private static final class Svc {
    final Class<? extends Service> cls;
    ServiceController<? extends Service> controller;
    int startId;

    Svc(Class<? extends Service> cls) {
      this.cls = cls;
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowApplication shadowApp = shadowOf(app);
  private final List<Line> lines = new ArrayList<>();
  private final List<Svc> services = new ArrayList<>();
  private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
  private ReactApplicationContext context;
  private volatile Thread nativeThread;
  private long clock = System.currentTimeMillis();

  public static Host start() {
    Host host = new Host();
    try {
      PackageManager pm = host.app.getPackageManager();
      for (ServiceInfo s : pm.getPackageInfo(host.app.getPackageName(), PackageManager.GET_SERVICES).services) {
        Svc svc = new Svc(Class.forName(s.name).asSubclass(Service.class));
        host.fresh(svc);
        host.services.add(svc);
      }
      host.launch(pm.getLaunchIntentForPackage(host.app.getPackageName()));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    host.context = ((ReactApplication) host.app).getReactNativeHost().getReactContext();
    host.context.getCatalystInstance().setJSListener((name, json) -> {
      synchronized (host.lines) {
        host.lines.add(new Line(name, json));
      }
    });
    host.context.runOnNativeModulesQueueThread(() -> host.nativeThread = Thread.currentThread());
    while (host.nativeThread == null) {
      Thread.onSpinWait();
    }
    host.pump(0);
    return host;
  }

  /**
   * Plays one JS call and returns once the native-modules thread has run it, or after 10 s. Until
   * then main-thread tasks run one at a time, only while that thread waits (for a service
   * connection, say), so what the call starts is reported after the call has recorded it, as on a
   * device, where a service start and a broadcast through the main thread come between the two.
   */
  public void call(String module, String method, String jsonArgs) {
    context.getCatalystInstance().callNativeMethod(module, method, jsonArgs);
    CountDownLatch done = new CountDownLatch(1);
    context.runOnNativeModulesQueueThread(done::countDown);
    long end = System.currentTimeMillis() + 10000;
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    try {
      while (!done.await(1, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
        ShadowSystemClock.advanceBy(elapsed());
        if (nativeWaits()) {
          startServices();
          while (nativeWaits() && !main.isIdle()) {
            main.runOneTask();
          }
        }
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  // A started service gets onStartCommand before main-thread tasks run, as on a device, where
  // its start was asked for before its binding.
  private void startServices() {
    Intent intent;
    while ((intent = shadowApp.getNextStartedService()) != null) {
      Svc s = svc(intent);
      s.controller.get().onStartCommand(intent, 0, ++s.startId);
    }
  }

  // Real time since the clock last followed it; the clock then follows it again.
  private Duration elapsed() {
    long now = System.currentTimeMillis();
    Duration d = Duration.ofMillis(Math.max(0, now - clock));
    clock = now;
    return d;
  }

  private boolean nativeWaits() {
    Thread.State state = nativeThread.getState();
    return state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING;
  }

  public Line await(String name, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      synchronized (lines) {
        for (Line l : lines) {
          if (!l.awaited && l.name.equals(name)) {
            l.awaited = true;
            return l;
          }
        }
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("No line \"" + name + "\" within " + timeoutMs + " ms; lines: " + lines());
      }
      step();
    }
  }

  public void pump(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      step();
    } while (System.currentTimeMillis() < end);
  }

  public List<Line> lines() {
    synchronized (lines) {
      return new ArrayList<>(lines);
    }
  }

  public <T extends Activity> T activity(Class<T> cls) {
    for (int i = activities.size() - 1; i >= 0; i--) {
      Activity a = activities.get(i).get();
      if (cls.isInstance(a) && !a.isDestroyed()) {
        return cls.cast(a);
      }
    }
    return null;
  }

  public <T extends Service> T service(Class<T> cls) {
    for (Svc s : services) {
      if (s.cls == cls && s.startId > 0) {
        return cls.cast(s.controller.get());
      }
    }
    return null;
  }

  public ReactApplicationContext context() {
    return context;
  }

  private void step() {
    startServices();
    shadowOf(Looper.getMainLooper()).idleFor(elapsed());
    Intent intent;
    while ((intent = shadowApp.getNextStoppedService()) != null) {
      Svc s = svc(intent);
      if (s.startId > 0) {
        s.controller.destroy();
        fresh(s);
      }
    }
    for (Svc s : services) {
      ShadowService shadow = shadowOf(s.controller.get());
      if (s.startId > 0 && (shadow.isStoppedBySelf() || shadow.getStopSelfId() == s.startId
          || shadow.getStopSelfResultId() == s.startId)) {
        s.controller.destroy();
        fresh(s);
      }
    }
    while ((intent = shadowApp.getNextStartedActivity()) != null) {
      launch(intent);
    }
    for (int i = activities.size() - 1; i >= 0; i--) {
      ActivityController<? extends Activity> c = activities.get(i);
      if (c.get().isFinishing() && !c.get().isDestroyed()) {
        if (c == top()) {
          c.pause().stop().destroy();
          if (top() != null) {
            top().restart().resume();
          }
        } else {
          c.destroy();
        }
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    try {
      Thread.sleep(2);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private ActivityController<? extends Activity> top() {
    for (int i = activities.size() - 1; i >= 0; i--) {
      if (!activities.get(i).get().isDestroyed()) {
        return activities.get(i);
      }
    }
    return null;
  }

  private void launch(Intent intent) {
    ComponentName cn = intent.resolveActivity(app.getPackageManager());
    ActivityController<? extends Activity> below = top();
    if (below != null) {
      below.pause();
    }
    try {
      activities.add(Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).setup());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    if (below != null) {
      below.stop();
    }
  }

  private Svc svc(Intent intent) {
    for (Svc s : services) {
      if (s.cls.getName().equals(intent.getComponent().getClassName())) {
        return s;
      }
    }
    throw new IllegalStateException("Not a manifest service: " + intent);
  }

  // Robolectric hands bindService the binder registered when it is called, so each service is
  // created ahead and its binder registered; a stopped one is replaced by a fresh one.
  private void fresh(Svc s) {
    s.controller = Robolectric.buildService(s.cls).create();
    s.startId = 0;
    ComponentName cn = new ComponentName(app, s.cls);
    shadowApp.setComponentNameAndServiceForBindService(cn, s.controller.get().onBind(new Intent().setComponent(cn)));
  }
}
