/*
 * Every request goes through one synchronized handler. It records the request, answers 500 for
 * failing entries, then routes by the upload prefix to the files or upload branch. Unlike Drive,
 * all state is lost at stop. A list also returns every match in a single answer with no
 * nextPageToken, and no file is ever trashed.
 */
package drivestandin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A stand-in for Google Drive's v3 REST API, for tests and tries: a small HTTP server on 127.0.0.1
 * (port chosen when it starts) that keeps the files it is given in memory and answers from them.
 * It serves what the app's Drive client sends (point it here with Drive.Builder#setRootUrl(rootUrl())):
 * files.list (q, spaces, fields), files.get (metadata, or the content with alt=media), and
 * files.create / files.update as resumable uploads (POST ...?uploadType=resumable, update with
 * X-HTTP-Method-Override: PATCH, then PUT to the returned Location), gzip-encoded bodies included.
 * It checks no authorization. Anything else gets a Drive-style JSON error.
 */
public class DriveStandIn {

    private static final Pattern FILE_PATH = Pattern.compile("/(upload/)?drive/v3/files(?:/([^/]+))?");
    private static final Pattern COMPARE = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");
    private static final List<String> DEFAULT_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();
    private int nextId = 1;

    /** A resumable upload between its POST and its last PUT. */
    private static class Upload {
        String fileId;
        JsonObject metadata;
        String contentType;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private DriveStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1 at a free port. */
    public static DriveStandIn start() throws IOException {
        DriveStandIn standIn = new DriveStandIn(0);
        standIn.server.start();
        return standIn;
    }

    /** For tries: starts on the given port (or a free one) and serves until the process ends. */
    public static void main(String[] args) throws IOException {
        DriveStandIn standIn = new DriveStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.server.start();
        System.out.println("Drive stand-in serving; root URL " + standIn.rootUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for Drive.Builder#setRootUrl. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Seeds a file in the "drive" space, as if another device had uploaded it; returns its id. */
    public synchronized String addFile(String name, String mimeType, String content) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("name", name);
        metadata.addProperty("mimeType", mimeType);
        return store(null, metadata, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the first file with this name, or null if there is none. */
    public synchronized String content(String name) {
        for (JsonObject file : files.values()) {
            if (name.equals(file.get("name").getAsString())) {
                return new String(contents.get(file.get("id").getAsString()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Every request served so far, as "METHOD /path" (query left off). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Makes requests matching "METHOD /path" (query left off) fail with a 500 error from now on. */
    public synchronized void fail(String request) {
        failing.add(request);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            requests.add(method + " " + path);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            Matcher matcher = FILE_PATH.matcher(path);
            if (failing.contains(method + " " + path)) {
                error(exchange, 500, "backendError", "Backend Error");
            } else if (!matcher.matches()) {
                error(exchange, 404, "notFound", "Not Found");
            } else if (matcher.group(1) == null) {
                serveFiles(exchange, method, matcher.group(2), query);
            } else {
                serveUpload(exchange, method, matcher.group(2), query, body);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void serveFiles(HttpExchange exchange, String method, String id, Map<String, String> query) throws IOException {
        if (!"GET".equals(method)) {
            // Drive also serves POST, for a metadata-only create, and DELETE on this path. Here
            // any method other than GET gets 405.
            error(exchange, 405, "methodNotAllowed", method + " is not served");
        } else if (id == null) {
            List<JsonObject> matches = new ArrayList<>();
            List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
            for (JsonObject file : files.values()) {
                if (spaces.contains(space(file))) {
                    matches.add(file);
                }
            }
            String q = query.get("q");
            for (String term : q == null || q.trim().isEmpty() ? new String[0] : q.trim().split("(?i)\\s+and\\s+")) {
                if (!COMPARE.matcher(term.trim()).matches() && !IN_PARENTS.matcher(term.trim()).matches()
                        && !TRASHED.matcher(term.trim()).matches()) {
                    // Drive accepts many more query forms, such as contains, or, not and date
                    // comparisons. Here any term other than the three forms gives 400.
                    throw new IllegalArgumentException("q: " + term);
                }
                matches.removeIf(file -> !matches(file, term.trim()));
            }
            String fields = query.get("fields");
            List<String> fileFields = DEFAULT_FIELDS;
            if (fields != null && fields.contains("files(")) {
                String inner = fields.substring(fields.indexOf("files(") + 6, fields.indexOf(')', fields.indexOf("files(")));
                fileFields = Arrays.asList(inner.replace(" ", "").split(","));
            } else if (fields != null) {
                fileFields = null;
            }
            JsonObject answer = new JsonObject();
            if (fields == null) {
                answer.addProperty("kind", "drive#fileList");
                answer.addProperty("incompleteSearch", false);
            }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject file : matches) {
                list.add(select(file, fileFields));
            }
            answer.add("files", list);
            json(exchange, 200, answer);
        } else if (!files.containsKey(id)) {
            error(exchange, 404, "notFound", "File not found: " + id + ".");
        } else if ("media".equals(query.get("alt"))) {
            exchange.getResponseHeaders().set("Content-Type", files.get(id).get("mimeType").getAsString());
            send(exchange, 200, contents.get(id));
        } else {
            json(exchange, 200, select(files.get(id), fieldsOf(query)));
        }
    }

    private void serveUpload(HttpExchange exchange, String method, String id, Map<String, String> query, byte[] body) throws IOException {
        // Drive also accepts uploadType=media and multipart. Here those get 400.
        if (!"resumable".equals(query.get("uploadType"))) {
            error(exchange, 400, "invalid", "Only resumable uploads are served");
        } else if (id != null && !files.containsKey(id)) {
            error(exchange, 404, "notFound", "File not found: " + id + ".");
        } else if (query.get("upload_id") == null) {
            // The first request: metadata; the content follows with PUT to the Location.
            if (!(id == null ? "POST" : "PATCH").equals(method)) {
                error(exchange, 405, "methodNotAllowed", method + " is not served");
                return;
            }
            Upload upload = new Upload();
            upload.fileId = id;
            upload.metadata = body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            upload.contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            String uploadId = "u" + (nextId++);
            uploads.put(uploadId, upload);
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.getAddress().getPort()
                    + exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery() + "&upload_id=" + uploadId);
            send(exchange, 200, new byte[0]);
        } else {
            Upload upload = uploads.get(query.get("upload_id"));
            if (upload == null || !"PUT".equals(method)) {
                error(exchange, 404, "notFound", "No such upload");
                return;
            }
            upload.received.write(body);
            // "bytes 0-6/7", "bytes */0" or, for a chunk of unknown total, "bytes 0-9/*".
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            String total = range == null ? "" : range.substring(range.indexOf('/') + 1);
            if (range != null && !String.valueOf(upload.received.size()).equals(total)) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
                send(exchange, 308, new byte[0]);
                return;
            }
            uploads.remove(query.get("upload_id"));
            if (upload.contentType != null && !upload.metadata.has("mimeType") && upload.fileId == null) {
                upload.metadata.addProperty("mimeType", upload.contentType);
            }
            String fileId = store(upload.fileId, upload.metadata, upload.received.toByteArray());
            json(exchange, 200, select(files.get(fileId), fieldsOf(query)));
        }
    }

    /** Creates (fileId null) or updates a file: metadata keys given replace the stored ones. */
    private String store(String fileId, JsonObject metadata, byte[] content) {
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        JsonObject file = fileId == null ? new JsonObject() : files.get(fileId);
        if (fileId == null) {
            fileId = "f" + (nextId++);
            file.addProperty("kind", "drive#file");
            file.addProperty("id", fileId);
            file.addProperty("name", "Untitled");
            file.addProperty("mimeType", "application/octet-stream");
            file.addProperty("createdTime", now);
            file.addProperty("webViewLink", rootUrl() + "file/d/" + fileId + "/view");
        }
        for (Map.Entry<String, com.google.gson.JsonElement> entry : metadata.entrySet()) {
            if (!entry.getKey().equals("id")) {
                file.add(entry.getKey(), entry.getValue());
            }
        }
        file.addProperty("modifiedTime", now);
        file.addProperty("size", String.valueOf(content.length));
        files.put(fileId, file);
        contents.put(fileId, content);
        return fileId;
    }

    private static String space(JsonObject file) {
        return file.has("parents") && file.get("parents").toString().contains("\"appDataFolder\"") ? "appDataFolder" : "drive";
    }

    /** One term of q: name/mimeType = or != 'value', 'id' in parents, trashed = true/false. */
    private static boolean matches(JsonObject file, String term) {
        Matcher compare = COMPARE.matcher(term);
        Matcher inParents = IN_PARENTS.matcher(term);
        Matcher trashed = TRASHED.matcher(term);
        if (compare.matches()) {
            String value = compare.group(3).replaceAll("\\\\(.)", "$1");
            return value.equals(file.get(compare.group(1)).getAsString()) == compare.group(2).equals("=");
        } else if (inParents.matches()) {
            return file.has("parents") && file.get("parents").toString().contains("\"" + inParents.group(1) + "\"");
        }
        // A term of trashed = true matches nothing, because files here are never trashed.
        return trashed.matches() && trashed.group(1).equals("false");
    }

    private static List<String> fieldsOf(Map<String, String> query) {
        String fields = query.get("fields");
        return fields == null ? DEFAULT_FIELDS : fields.equals("*") ? null : Arrays.asList(fields.replace(" ", "").split(","));
    }

    /** The file's metadata cut down to the given fields (null: all of them). */
    private static JsonObject select(JsonObject file, List<String> fields) {
        if (fields == null || fields.contains("*")) {
            return file.deepCopy();
        }
        JsonObject selected = new JsonObject();
        for (String field : fields) {
            if (file.has(field)) {
                selected.add(field, file.get(field).deepCopy());
            }
        }
        return selected;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(detail);
        error.add("errors", errors);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        json(exchange, code, answer);
    }

    private void json(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
