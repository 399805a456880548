// Stand-in for the fetch2-okhttp library (not served here): default in-memory cookie jar.
package com.tonyodev.fetch2okhttp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpUtils {

  public static CookieJar getDefaultCookieJar() {
    return new CookieJar() {
      private final List<Cookie> store = new ArrayList<>();

      @Override
      public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie c : cookies) {
          store.removeIf(o -> o.name().equals(c.name()) && o.domain().equals(c.domain()) && o.path().equals(c.path()));
          store.add(c);
        }
      }

      @Override
      public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        store.removeIf(c -> c.expiresAt() < System.currentTimeMillis());
        List<Cookie> out = new ArrayList<>();
        for (Cookie c : store) if (c.matches(url)) out.add(c);
        return out;
      }
    };
  }
}
