// Stands in for the Aliyun OSS bucket the app uploads to and reads from (through the real OSS
// Android SDK) and for the file host behind EndpointConfig.ALI_PREFIX (AI scoring files, standard
// stroke files, videos and images fetched by plain HTTP). One in-memory store serves both.
package stub.storage;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small object store over HTTP/1.1 on 127.0.0.1.
 * <p>
 * Objects are kept by key, in memory, and seeded at start from the data files listed in
 * {@code stub/storage/objects.txt} (resources under {@code stub/storage/files/}; a line
 * {@code <key> = <other key>} stores one data file under a second key). The server root
 * is the bucket root: {@code GET <baseUrl><key>} serves an object, which is how the app reads
 * {@code EndpointConfig.ALI_PREFIX + path}. The OSS SDK (2.9.5), given an IP endpoint such as
 * {@code http://127.0.0.1:port}, sends {@code //<key>} with no bucket in the path and the Host
 * header taken from ClientConfiguration.ipWithHeader; given a custom domain it sends
 * {@code /<key>}. Either way the key is the path without its leading slashes, so SDK and plain
 * HTTP reads see the same objects. The SDK's signatures are not checked.
 * <p>
 * PUT stores the body, GET/HEAD return it, DELETE removes it. Responses carry the headers the SDK
 * reads (etag, x-oss-request-id, x-oss-hash-crc64ecma); a missing key gets a 404 with the OSS
 * error XML.
 * <p>
 * The HTTP handling is written here on a plain server socket rather than on the JDK's
 * com.sun.net.httpserver, because that server rejects request targets starting with "//" and
 * sends header names capitalised, while the SDK looks its headers up in lower case.
 * <p>
 * With {@link #forwardTo(String)} it stands in front of the backend stand-in on one port: the SDK's
 * requests ({@code //<key>}) and plain reads under {@code /storage/} (EndpointConfig.ALI_PREFIX is
 * {@code <endpoint>storage/}) are its own, every other request is passed on to the backend. The
 * app is then pointed at both with the one setting {@code -Dvalreto.endpoint=<getBaseUrl()>}, which
 * OSSConfig.endpoint also takes.
 */
public final class StorageServer {

    private static final String DATA_ROOT = "stub/storage/";
    private static final String STORAGE_PATH = "/storage/";
    private static final Set<String> HOP_HEADERS = Set.of("host", "connection", "content-length", "transfer-encoding", "keep-alive");

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private ServerSocket socket;
    private ExecutorService executor;
    private String backend;

    /** Passes every request that is not the store's own on to this base URL (with a slash). */
    public StorageServer forwardTo(String backendBaseUrl) {
        backend = backendBaseUrl;
        return this;
    }

    /**
     * Starts on the given port of 127.0.0.1; port 0 takes a free port. The data files are loaded
     * on every start, so a restarted server holds only them again.
     */
    public synchronized StorageServer start(int port) throws IOException {
        if (socket != null) {
            throw new IllegalStateException("already started");
        }
        objects.clear();
        loadDataFiles();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "storage-stub");
            thread.setDaemon(true);
            return thread;
        });
        ServerSocket listening = socket;
        executor.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    executor.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            executor.shutdownNow();
            socket = null;
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * The bucket root, with a trailing slash, e.g. "http://127.0.0.1:40123/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * The stored bytes of a key, or null; for checks on what the app uploaded.
     */
    public byte[] getObject(String key) {
        StoredObject object = objects.get(key);
        return object == null ? null : object.data;
    }

    public void putObject(String key, byte[] data, String contentType) {
        objects.put(key, new StoredObject(data, contentType));
    }

    private void loadDataFiles() throws IOException {
        ClassLoader loader = StorageServer.class.getClassLoader();
        byte[] index = readResource(loader, DATA_ROOT + "objects.txt");
        for (String line : new String(index, StandardCharsets.UTF_8).split("\n")) {
            String entry = line.trim();
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }
            // "<key> = <other key>" stores the bytes of another data file under this key.
            int equals = entry.indexOf(" = ");
            String key = equals < 0 ? entry : entry.substring(0, equals).trim();
            String file = equals < 0 ? entry : entry.substring(equals + 3).trim();
            putObject(key, readResource(loader, DATA_ROOT + "files/" + file), contentTypeOf(key));
        }
    }

    private static byte[] readResource(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing data file " + name);
            }
            return in.readAllBytes();
        }
    }

    /**
     * Answers the requests of one connection in turn until the client closes it or asks to.
     */
    private void serve(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                String[] lines = head.split("\r\n");
                String[] requestLine = lines[0].split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) {
                        headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                    }
                }
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                    body = readChunks(in);
                } else {
                    String length = headers.get("content-length");
                    body = readFully(in, length == null ? 0 : Integer.parseInt(length));
                }
                String method = requestLine[0];
                String target = requestLine[1];
                Response response;
                if (backend == null || target.startsWith("//")) {
                    response = handle(method, keyOf(target), headers, body);
                } else if (target.startsWith(STORAGE_PATH)) {
                    response = handle(method, keyOf(target.substring(STORAGE_PATH.length())), headers, body);
                } else {
                    response = forward(method, target, headers, body);
                }
                write(out, response, "HEAD".equals(method));
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // a broken connection only ends that connection
        }
    }

    private Response handle(String method, String key, Map<String, String> headers, byte[] body) {
        switch (method) {
            case "PUT": {
                String type = headers.get("content-type");
                StoredObject stored = new StoredObject(body, type != null ? type : contentTypeOf(key));
                objects.put(key, stored);
                Response response = new Response(200, "OK", new byte[0]);
                addObjectHeaders(response, stored);
                return response;
            }
            case "GET":
            case "HEAD": {
                StoredObject object = objects.get(key);
                if (object == null) {
                    return notFound(key);
                }
                Response response = new Response(200, "OK", object.data);
                addObjectHeaders(response, object);
                response.headers.put("content-type", object.contentType);
                response.headers.put("x-oss-object-type", "Normal");
                return response;
            }
            case "DELETE": {
                // OSS answers 204 whether or not the key existed.
                objects.remove(key);
                Response response = new Response(204, "No Content", new byte[0]);
                response.headers.put("x-oss-request-id", requestId());
                return response;
            }
            default:
                return new Response(405, "Method Not Allowed", new byte[0]);
        }
    }

    /** A request for the backend, sent on to it as it came; its answer goes back as it came. */
    private Response forward(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend + target.substring(1)).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!HOP_HEADERS.contains(header.getKey())) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] data = in == null ? new byte[0] : in.readAllBytes();
        Response response = new Response(status, connection.getResponseMessage(), data);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            String name = header.getKey() == null ? null : header.getKey().toLowerCase();
            if (name != null && !HOP_HEADERS.contains(name) && !name.equals("date")) {
                response.headers.put(name, String.join(", ", header.getValue()));
            }
        }
        return response;
    }

    /**
     * The object key of a request target: the decoded path without its leading slashes. An
     * absolute target ("http://host/path") and a query are cut off first.
     */
    private static String keyOf(String target) {
        String path = target;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        path = decodePath(path);
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    /**
     * Percent-decodes the path. A client that wrote non-ASCII characters unencoded sent their
     * UTF-8 bytes, which the request head holds as single ISO-8859-1 characters, so those are
     * turned back into bytes first.
     */
    private static String decodePath(String rawPath) {
        String utf8 = new String(rawPath.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String path = utf8.contains("\uFFFD") ? rawPath : utf8;
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * The request line and headers, without the blank line, read as ISO-8859-1; null when the
     * connection ends first.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (c == '\n' && head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                return head.substring(0, head.length() - 4);
            }
        }
        return null;
    }

    private static byte[] readChunks(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
            if (size == 0) {
                // trailers up to the blank line
                while (!readLine(in).isEmpty()) {
                }
                return body.toByteArray();
            }
            body.write(readFully(in, size));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new IOException("request body ended early");
        }
        return data;
    }

    private static void write(OutputStream out, Response response, boolean head) throws IOException {
        StringBuilder text = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ').append(response.reason).append("\r\n");
        response.headers.put("date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (response.status != 204) {
            response.headers.put("content-length", String.valueOf(response.body.length));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        text.append("\r\n");
        out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(response.body);
        }
        out.flush();
    }

    private static void addObjectHeaders(Response response, StoredObject object) {
        response.headers.put("x-oss-request-id", requestId());
        response.headers.put("etag", "\"" + object.etag + "\"");
        response.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(object.crc64));
    }

    private static Response notFound(String key) {
        String requestId = requestId();
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n"
                + "  <Code>NoSuchKey</Code>\n"
                + "  <Message>The specified key does not exist.</Message>\n"
                + "  <RequestId>" + requestId + "</RequestId>\n"
                + "  <HostId>127.0.0.1</HostId>\n"
                + "  <Key>" + escapeXml(key) + "</Key>\n"
                + "</Error>\n").getBytes(StandardCharsets.UTF_8);
        Response response = new Response(404, "Not Found", body);
        response.headers.put("content-type", "application/xml");
        response.headers.put("x-oss-request-id", requestId);
        return response;
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static String contentTypeOf(String key) {
        String name = key.toLowerCase();
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static final class Response {
        final int status;
        final String reason;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String reason, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
        }
    }

    private static final class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;
        final long crc64;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.etag = md5Hex(data);
            CRC64 crc = new CRC64();
            crc.update(data, data.length);
            this.crc64 = crc.getValue();
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
