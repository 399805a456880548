// Stand-in for net.gotev uploadservice 4 (not served here): hands every upload of the app to a delegate.
package net.gotev.uploadservice.observer.request;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalRequestObserver {
  public static final List<GlobalRequestObserver> registered = new CopyOnWriteArrayList<>();
  public final Application application;
  public final RequestObserverDelegate delegate;

  public GlobalRequestObserver(Application application, RequestObserverDelegate delegate) {
    this.application = application;
    this.delegate = delegate;
    registered.add(this);
  }

  public void unregister() {
    registered.remove(this);
  }
}
