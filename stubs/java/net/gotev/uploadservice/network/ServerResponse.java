// Stand-in for net.gotev uploadservice 4 (not served here): the server's answer to an upload.
package net.gotev.uploadservice.network;

import java.util.Map;

public class ServerResponse {
  public final int code;
  public final byte[] body;
  public final Map<String, String> headers;

  public ServerResponse(int code, byte[] body, Map<String, String> headers) {
    this.code = code;
    this.body = body;
    this.headers = headers;
  }
}
