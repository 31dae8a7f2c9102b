/*
 * Runs HTTP requests as RequestTask instances on BackgroundTask.sExecutor. doInBackground does the
 * blocking I/O and returns the body text, the downloaded File or the IOException that stopped it,
 * and onPostExecute turns that single value into onSuccess or onFailure. Form posts send UTF-8
 * URL-encoded bodies; downloads use the connection's default GET and stream the body into a file.
 */
package com.telrilio.org.util;

import com.app.task.BackgroundTask;
import com.telrilio.org.model.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 *     网络请求：在 {@link BackgroundTask} 上执行，结果在主线程交给回调
 *</p>
 *
 */
public final class HttpHelper {

    /**
     * Applies separately to connecting and to each read, 15 seconds apiece.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * POST 表单参数，回调得到响应文本
     */
    public static void postWithParams(String url, Map params, ResponseCallback callback) {
        new RequestTask(url, params, null, callback).executeOnExecutor(BackgroundTask.sExecutor);
    }

    public static void post(String url, ResponseCallback callback) {
        // Null parameters produce an empty form body.
        postWithParams(url, null, callback);
    }

    /**
     * 下载文件到应用的外部存储（安装程序可读）中名为 name 的文件，回调得到该 {@link File}
     */
    public static void download(String url, String name, ResponseCallback callback) {
        // getExternalFilesDir(null) is the app's top-level external files directory; an existing
        // file of that name is overwritten.
        File file = new File(AppUtils.getContext().getExternalFilesDir(null), name);
        new RequestTask(url, null, file, callback).executeOnExecutor(BackgroundTask.sExecutor);
    }

    /**
     * Joins pairs as key=value with '&' between them, in the map's iteration order; for example
     * a→1 and b→"x y" give a=1&b=x+y. Null keys or values are encoded as the text null.
     */
    private static String encode(Map params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            if (it.hasNext()) {
                form.append('&');
            }
        }
        return form.toString();
    }

    /**
     * Copies until end of stream; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
    }

    private static class RequestTask extends BackgroundTask {
        private final String mUrl;
        private final Map mParams;
        private final File mFile;
        private final ResponseCallback mCallback;

        RequestTask(String url, Map params, File file, ResponseCallback callback) {
            mUrl = url;
            mParams = params;
            mFile = file;
            mCallback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // A null file marks a form post; a download sets no method and writes no body.
                if (mFile == null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write((mParams == null ? "" : encode(mParams)).getBytes("UTF-8"));
                    out.close();
                }
                // For HTTP error statuses getInputStream throws IOException, so those also reach
                // onFailure.
                InputStream in = connection.getInputStream();
                OutputStream out = mFile == null ? new ByteArrayOutputStream() : new FileOutputStream(mFile);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
                return mFile == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : mFile;
            } catch (IOException e) {
                // Returning the exception instead of throwing sends failures to the main thread by
                // the same path as results.
                return e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only IOException is ever returned, so any Exception result means failure; its
            // message may be null.
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                mCallback.onFailure(e, e.getMessage());
            } else {
                mCallback.onSuccess(result);
            }
            super.onPostExecute(result);
        }
    }
}
