// Stand-in for net.gotev uploadservice 4 (not served here): uploads a file as the raw request body.
package net.gotev.uploadservice.protocols.binary;

import android.content.Context;

import java.io.File;

import net.gotev.uploadservice.HttpUploadRequest;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BinaryUploadRequest extends HttpUploadRequest<BinaryUploadRequest> {
  private File file;

  public BinaryUploadRequest(Context context, String serverUrl) {
    super(context, serverUrl);
  }

  public BinaryUploadRequest setFileToUpload(String path) {
    file = new File(path);
    return this;
  }

  @Override
  protected RequestBody body() {
    return RequestBody.create(file, (MediaType) null);
  }
}
