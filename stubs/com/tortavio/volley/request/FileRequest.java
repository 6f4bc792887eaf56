// Stand-in for the maker's Volley fork (com.tortavio.volley.request.FileRequest): downloads a URL into a file and answers with the file's path.
package com.tortavio.volley.request;

import com.tortavio.volley.NetworkResponse;
import com.tortavio.volley.Request;
import com.tortavio.volley.Response;
import com.tortavio.volley.error.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRequest extends Request<String> {
    private final String filePath;
    private final Response.Listener<String> listener;

    public FileRequest(String url, String filePath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.filePath = filePath;
        this.listener = listener;
        setShouldCache(false);
    }

    /** Writes the body to a temporary file beside the target and renames it, so no half file is left. */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File target = new File(filePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(filePath + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(response.data);
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + filePath);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename to " + filePath);
            }
            return Response.success(filePath, null);
        } catch (IOException e) {
            tmp.delete();
            return Response.error(new VolleyError(e.getMessage(), e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
