// Stand-in for net.gotev uploadservice 4 (not served here): an upload request run over OkHttp.
package net.gotev.uploadservice;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function2;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.RequestBody;

public abstract class HttpUploadRequest<B extends HttpUploadRequest<B>> {
  protected final Context context;
  final String url;
  String method = "POST";
  final Headers.Builder headers = new Headers.Builder();
  protected final List<String[]> parameters = new ArrayList<>();
  String uploadId = UUID.randomUUID().toString();
  int maxRetries = 3;
  Function2<? super Context, ? super String, UploadNotificationConfig> notificationConfig;
  volatile boolean stopped;
  volatile Call call;

  protected HttpUploadRequest(Context context, String serverUrl) {
    this.context = context;
    this.url = serverUrl;
  }

  /** The body sent on each attempt. */
  protected abstract RequestBody body() throws IOException;

  @SuppressWarnings("unchecked")
  private B self() {
    return (B) this;
  }

  public B setMethod(String method) {
    this.method = method.toUpperCase();
    return self();
  }

  public B addHeader(String name, String value) {
    headers.add(name, value);
    return self();
  }

  public B addParameter(String name, String value) {
    parameters.add(new String[] {name, value});
    return self();
  }

  public B setUploadID(String uploadID) {
    this.uploadId = uploadID;
    return self();
  }

  public B setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
    return self();
  }

  public B setNotificationConfig(
      Function2<? super Context, ? super String, UploadNotificationConfig> config) {
    this.notificationConfig = config;
    return self();
  }

  /** Queues the upload and returns its id. */
  public String startUpload() {
    UploadService.start(this);
    return uploadId;
  }
}
