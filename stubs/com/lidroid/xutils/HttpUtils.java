// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over java.net.HttpURLConnection (so the JVM proxy settings apply). Requests run on a small
 * background pool; every callback is delivered on the main thread.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });
    private static final long PROGRESS_INTERVAL_MS = 300;

    private int timeout = 15 * 1000;

    /** Connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * This stub returns nothing, so a request cannot be cancelled once queued, whereas xUtils's
     * send returns an HttpHandler for that.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        execute(callBack, new Task<String>() {
            @Override
            public String run(HttpURLConnection conn) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                read(conn, out, callBack);
                return new String(out.toByteArray(), "UTF-8");
            }
        }, method, url, params);
    }

    /** GET url and write the body to target (parent folders made); the result is the File. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        execute(callBack, new Task<File>() {
            @Override
            public File run(HttpURLConnection conn) throws IOException {
                File file = new File(target);
                file.getAbsoluteFile().getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    read(conn, out, callBack);
                } finally {
                    out.close();
                }
                return file;
            }
        }, HttpRequest.HttpMethod.GET, url, null);
    }

    private interface Task<T> {
        T run(HttpURLConnection conn) throws IOException;
    }

    private <T> void execute(final RequestCallBack<T> callBack, final Task<T> task,
                             final HttpRequest.HttpMethod method, final String url, final RequestParams params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection conn = null;
                try {
                    String fullUrl = withQuery(url, params);
                    LogUtils.i(method + " " + fullUrl);
                    conn = (HttpURLConnection) new URL(encodeUrl(fullUrl)).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method.name());
                    if (method != HttpRequest.HttpMethod.GET) {
                        writeBody(conn, params);
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callBack, new HttpException(conn.getResponseMessage()));
                        return;
                    }
                    final T result = task.run(conn);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(method + " " + url, e);
                    fail(callBack, new HttpException(e));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        final String msg = e.getCause() != null
                ? (e.getCause().getMessage() != null ? e.getCause().getMessage() : e.getCause().toString())
                : e.getMessage();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Copies the body to out. When the length is known, onLoading gets the bytes read so far at most
     * every PROGRESS_INTERVAL_MS and at the end.
     */
    private static void read(HttpURLConnection conn, OutputStream out, final RequestCallBack<?> callBack)
            throws IOException {
        final long total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            long done = 0, last = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (total > 0 && (now - last >= PROGRESS_INTERVAL_MS || done == total)) {
                    last = now;
                    final long current = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // This stub reports only response-body progress: isUploading is always
                            // false and nothing is reported while a request body is written,
                            // unlike xUtils, which reports upload progress too.
                            callBack.onLoading(total, current, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (String[] p : params.getQueryStringParams()) {
            sb.append(sep).append(enc(p[0])).append('=').append(enc(p[1]));
            sep = '&';
        }
        return sb.toString();
    }

    /** Percent-encodes (UTF-8) spaces and non-ASCII characters that callers put into URLs unescaped. */
    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x20 && c < 0x7f) {
                sb.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        if (params != null && params.isMultipart()) {
            writeMultipart(conn, params.getBodyParams());
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object[] p : params.getBodyParams()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(enc((String) p[0])).append('=').append(enc((String) p[1]));
            }
        }
        byte[] body = sb.toString().getBytes("UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static void writeMultipart(HttpURLConnection conn, List<Object[]> fields) throws IOException {
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        byte[] crlf = "\r\n".getBytes("UTF-8");
        List<byte[]> heads = new ArrayList<byte[]>();
        long files = 0;
        long length = 0;
        for (Object[] p : fields) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p[1] instanceof File) {
                head += "; filename=\"" + ((File) p[1]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                files += ((File) p[1]).length();
            } else {
                head += "\r\n\r\n" + (p[1] == null ? "" : p[1]);
            }
            byte[] b = head.getBytes("UTF-8");
            heads.add(b);
            length += b.length + crlf.length;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        length += files + tail.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            for (int i = 0; i < fields.size(); i++) {
                out.write(heads.get(i));
                Object v = fields.get(i)[1];
                if (v instanceof File) copy((File) v, out);
                out.write(crlf);
            }
            out.write(tail);
        } finally {
            out.close();
        }
    }
}
