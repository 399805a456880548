// Stand-in for net.gotev uploadservice 4 (not served here): uploads a file and string fields as multipart/form-data.
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.HttpUploadRequest;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartUploadRequest extends HttpUploadRequest<MultipartUploadRequest> {
  private final List<String[]> files = new ArrayList<>();

  public MultipartUploadRequest(Context context, String serverUrl) {
    super(context, serverUrl);
  }

  public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) {
    files.add(new String[] {filePath, parameterName});
    return this;
  }

  @Override
  protected RequestBody body() {
    MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
    for (String[] p : parameters) {
      b.addFormDataPart(p[0], p[1]);
    }
    for (String[] f : files) {
      File file = new File(f[0]);
      String type = URLConnection.guessContentTypeFromName(file.getName());
      b.addFormDataPart(f[1], file.getName(), RequestBody.create(file,
          MediaType.parse(type != null ? type : "application/octet-stream")));
    }
    return b.build();
  }
}
