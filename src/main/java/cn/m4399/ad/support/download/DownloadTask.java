/*
 * Downloads one URL to a file in the background, resuming from the file's current length.
 * doInBackground first probes with HEAD requests, following up to five 302 or 301 redirects by
 * hand, to learn the final URL and Content-Length. It then sends a ranged GET and appends to the
 * file, or rewrites it when the server ignores the range. publishProgress feeds onProgressUpdate,
 * which fires listener.onStart on the first update, and onPostExecute hands the result code to the
 * listener. probeFile fills the url, contentLength and redirects fields for doInBackground, so
 * each instance serves one run.
 */
package cn.m4399.ad.support.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<String, Long, Integer> {
    private final DownloadListener listener;
    /**
     * The final URL after redirects. Only probeFile sets it, and the GET uses it.
     */
    private String url;
    /**
     * The size from the HEAD response. If it stays 0, the download is reported as failed.
     */
    private long contentLength = 0;
    /**
     * Counts redirects across the recursive probeFile calls.
     */
    private int redirects = 0;

    DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    private boolean probeFile(String url) {
        boolean found = false;
        try {
            HttpURLConnection conn = openConnection(url);
            conn.setRequestMethod("HEAD");

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                this.url = url;
                // A missing Content-Length header makes parseLong throw. The catch below logs it
                // and the probe returns false.
                contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));
                found = true;
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM) {
                this.url = conn.getHeaderField("Location");
                // at most 5 redirects are followed, so that a loop ends
                if (!TextUtils.isEmpty(this.url) && ++redirects <= 5) {
                    found = probeFile(this.url);
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            Logger.warn("Get file content length failed: %s, %s", url, e.getMessage());
        }

        return found;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != listener) {
            listener.onFinished(result);
        } else {
            Toast.makeText(AppContext.getContext(), "Download failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        Long current = values[0];
        // Logs only when the byte position is a multiple of 10.
        if (Logger.isEnabled() && current % 10 == 0) {
            Logger.info("Downloading: %s, %s", current, values[1]);
        }

        // Only the initial 0 published before reading starts triggers onStart; later values are
        // byte positions.
        if (current == 0 && listener != null) {
            listener.onStart();
        }
    }

    // Result codes: 0 downloaded, 1 already complete, 2 failed
    @Override
    protected Integer doInBackground(String... param) {
        Integer status = 2;
        File file = new File(param[1]);
        // The bytes already on disk become the resume offset.
        long readPos = file.exists() ? file.length() : 0;

        boolean probed = probeFile(param[0]);
        Logger.info("", file, readPos, url, contentLength);
        if (!probed || contentLength == 0) {
            return 2;
        }
        // A file that already matches the remote size returns 1 without issuing the GET.
        if (contentLength == readPos) {
            return 1;
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection conn = openConnection(url);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // For example, 1000 bytes on disk and a contentLength of 5000 produce
            // "bytes=1000-5000".
            conn.setRequestProperty("Range", "bytes=" + readPos + "-" + contentLength);

            in = conn.getInputStream();
            // getInputStream has already sent the request, so the response code is known here.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                readPos = 0; // Range ignored: the whole file comes and replaces the part
            }
            // Appends only when resuming with a 206 response. A zero offset truncates and rewrites
            // the file.
            out = new FileOutputStream(file, readPos > 0); // append to the part

            publishProgress(0L, contentLength);

            // A 16 KiB read buffer.
            byte[] buffer = new byte[16 * 0x400];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // The position advances by each chunk: resuming at 1000 with a 16384-byte read
                // publishes 17384.
                publishProgress(readPos += len, contentLength);
            }

            // Reached only when the stream ends without an exception; every failure keeps status
            // 2.
            status = 0;
        } catch (Exception e) {
            Logger.warn("Download file failed: %s, %s", url, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.warn("Close stream failed: %s, %s", url, e.getMessage());
            }
        }

        return status;
    }

    private HttpURLConnection openConnection(String reqUrl) throws IOException {
        URL url = new URL(reqUrl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // redirects are followed manually in probeFile
        conn.setInstanceFollowRedirects(false);
        // Connections time out after 30 seconds, and the GET also sets a 30-second read timeout.
        conn.setConnectTimeout(30000);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept-Encoding", "");

        return conn;
    }

}
