// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache), which is not
// served on Maven Central. A small stand-in written from the app's callers: a local HTTP proxy on
// 127.0.0.1 that streams an origin URL to the client while saving it to a cache file, and serves
// complete cache files from disk.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HttpProxyCacheServer {

    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new ArrayList<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the video cache proxy", e);
        }
        Thread acceptThread = new Thread(this::acceptClients, "video-cache-proxy");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Returns a local URL that streams (and caches) the given origin URL. */
    public String getProxyUrl(String url) {
        try {
            // Always returns the proxy address, unlike the library, which returns a file URI for a
            // fully cached URL and the origin URL itself when its proxy does not answer a ping.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the client connections that are open now; the server keeps listening. */
    public void shutdownClients() {
        synchronized (clients) {
            for (Socket client : clients) {
                closeQuietly(client);
            }
            clients.clear();
        }
    }

    private void acceptClients() {
        while (true) {
            Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (clients) {
                clients.add(client);
            }
            Thread worker = new Thread(() -> serveClient(client), "video-cache-client");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serveClient(Socket client) {
        try {
            String url = readRequestedUrl(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (url == null) {
                writeHeaders(out, "400 Bad Request", null, -1);
                return;
            }
            File cached = new File(cacheRoot, fileNameGenerator.generate(url));
            if (cached.isFile()) {
                cached.setLastModified(System.currentTimeMillis());
                serveFromDisk(cached, out);
            } else {
                // Each client opens its own origin connection, whereas the library shares one
                // download among the clients asking for the same URL.
                serveFromOrigin(url, cached, out);
            }
        } catch (IOException e) {
            // the client went away or the origin failed; nothing more to send
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
            closeQuietly(client);
        }
    }

    /** Reads the request line and headers and returns the origin URL from the path. */
    private String readRequestedUrl(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        String line;
        // Headers, Range included, are read and dropped, so every answer is a whole-file 200; the
        // library answers ranged requests with 206 Partial Content.
        do {
            line = reader.readLine();
        } while (line != null && !line.isEmpty());
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("/") || parts[1].length() == 1) {
            return null;
        }
        return URLDecoder.decode(parts[1].substring(1), "UTF-8");
    }

    private void serveFromDisk(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            writeHeaders(out, "200 OK", "video/mp4", file.length());
            copy(in, out, null);
        }
    }

    private void serveFromOrigin(String url, File target, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                writeHeaders(out, code + " " + connection.getResponseMessage(), null, -1);
                return;
            }
            String contentType = connection.getContentType();
            long length = connection.getContentLengthLong();
            writeHeaders(out, "200 OK", contentType != null ? contentType : "video/mp4", length);

            File temp = File.createTempFile(target.getName(), TEMP_SUFFIX, cacheRoot);
            boolean complete = false;
            try (InputStream in = connection.getInputStream();
                 OutputStream file = new FileOutputStream(temp)) {
                long copied = copy(in, out, file);
                complete = length < 0 || copied == length;
            } finally {
                if (complete && temp.renameTo(target)) {
                    trimCache();
                } else {
                    // A short or failed download is deleted here, while the library keeps the
                    // partial .download file and resumes it on a later request.
                    temp.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Removes the oldest complete files until the folder fits the size and count limits. */
    private synchronized void trimCache() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(TEMP_SUFFIX));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int count = files.length;
        for (File f : files) {
            if (totalSize <= maxCacheSize && count <= maxCacheFilesCount) {
                break;
            }
            long size = f.length();
            if (f.delete()) {
                totalSize -= size;
                count--;
            }
        }
    }

    private static void writeHeaders(OutputStream out, String status, String contentType, long length)
            throws IOException {
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (contentType != null) {
            headers.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** Copies in to out (and to copyTo, when given) and returns the number of bytes copied. */
    private static long copy(InputStream in, OutputStream out, OutputStream copyTo) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (copyTo != null) {
                copyTo.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static final class Builder {

        private final File cacheRoot;
        /**
         * This default is the MD5 alone with no extension, unlike the library's default
         * Md5FileNameGenerator, which appends the URL's file extension.
         */
        private FileNameGenerator fileNameGenerator = ProxyCacheUtils::computeMD5;
        private long maxCacheSize = 512L * 1024 * 1024;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        /**
         * Both limits apply together in trimCache, whereas in the library maxCacheSize and
         * maxCacheFilesCount each replace the disk-usage policy, so only the last one set holds.
         */
        public Builder maxCacheFilesCount(int maxCacheFilesCount) {
            this.maxCacheFilesCount = maxCacheFilesCount;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
