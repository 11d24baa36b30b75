/*
 * Stand-in for the publisher's kiosk back end that kioskkit talks to: a small HTTP server on
 * loopback that serves a catalogue, covers and issue packages from a folder, and grants issues
 * (free ones on request, others through the voucher codes listed there) per user.
 *
 * The folder holds catalogue.json ({"application": the app's package name, "issues":[...]}, the
 * issues as the app reads them, without "acquired" and "hash"), vouchers.json ({"CODE":"issue
 * id"}), covers/, packages/ and quizz/. A package is served as a file of packages/, or, for
 * packages/NAME.zip, as the zip of the content of the folder packages/NAME. Each source of the
 * catalogue gets the "hash" of its content (all its parts), and a multi-part one the
 * "firstPartHash" of its first part's, as the reader checks it: MD5 of the
 * application's package name, the issue id and the MD5 of the files' MD5s (whole .xml and .proj
 * files, the first 40 KiB of the others) in path order.
 *
 * Requests (each with ?user=ID, the app's linked account):
 *   GET /catalogue            the catalogue, each issue with "acquired" for that user
 *   GET /obtain?issue=ID      grants a free issue (empty sku), else 403
 *   GET /voucher?code=CODE    grants the code's issue, else 404 with the error text
 *   GET /covers/F, /packages/F  files
 *   GET /quizz/F              the quizzes' files (the quiz back end; its credentials unchecked)
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KioskServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;
    private final Map<String, Set<String>> grants = new HashMap<String, Set<String>>();

    /**
     * Starts serving the folder on 127.0.0.1 at port.
     */
    public KioskServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String user = query.containsKey("user") ? query.get("user") : "";
        try {
            if (path.equals("/catalogue")) {
                JSONObject catalogue = readJson("catalogue.json");
                JSONArray issues = catalogue.getJSONArray("issues");
                for (int i = 0; i < issues.length(); i++) {
                    JSONObject issue = issues.getJSONObject(i);
                    issue.put("acquired", granted(user).contains(issue.getString("id")));
                    JSONArray sources = issue.optJSONArray("sources");
                    for (int j = 0; sources != null && j < sources.length(); j++) {
                        JSONObject source = sources.getJSONObject(j);
                        List<String> parts = new ArrayList<String>();
                        JSONArray partUrls = source.optJSONArray("parts");
                        for (int k = 0; partUrls != null && k < partUrls.length(); k++) parts.add(partUrls.getString(k));
                        if (parts.isEmpty()) parts.add(source.getString("url"));
                        String hash = hash(catalogue.getString("application"), issue.getString("id"), parts);
                        if (hash != null) source.put("hash", hash);
                        if (parts.size() > 1) source.put("firstPartHash", hash(catalogue.getString("application"), issue.getString("id"), parts.subList(0, 1)));
                    }
                }
                send(exchange, 200, "application/json", catalogue.toString().getBytes("UTF-8"));
            } else if (path.equals("/obtain")) {
                JSONObject issue = findIssue(query.get("issue"));
                if (issue == null || issue.optString("sku", "").length() > 0) {
                    send(exchange, 403, "text/plain", "This issue is not free".getBytes("UTF-8"));
                } else {
                    granted(user).add(issue.getString("id"));
                    send(exchange, 200, "application/json", new JSONObject().put("issue", issue.getString("id")).toString().getBytes("UTF-8"));
                }
            } else if (path.equals("/voucher")) {
                JSONObject vouchers = readJson("vouchers.json");
                String code = query.get("code");
                if (code == null || !vouchers.has(code)) {
                    send(exchange, 404, "text/plain", "Unknown code".getBytes("UTF-8"));
                } else {
                    granted(user).add(vouchers.getString(code));
                    send(exchange, 200, "application/json", new JSONObject().put("issue", vouchers.getString(code)).toString().getBytes("UTF-8"));
                }
            } else if (path.startsWith("/covers/") || path.startsWith("/packages/") || path.startsWith("/quizz/")) {
                File file = new File(folder, path.substring(1));
                File packageFolder = new File(file.getPath().replaceAll("\\.zip$", ""));
                if (file.isFile()) {
                    send(exchange, 200, "application/octet-stream", readFile(file));
                } else if (path.endsWith(".zip") && packageFolder.isDirectory()) {
                    send(exchange, 200, "application/zip", zip(packageFolder));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                }
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized Set<String> granted(String user) {
        Set<String> issues = grants.get(user);
        if (issues == null) {
            issues = new HashSet<String>();
            grants.put(user, issues);
        }
        return issues;
    }

    private JSONObject findIssue(String id) throws Exception {
        JSONArray issues = readJson("catalogue.json").getJSONArray("issues");
        for (int i = 0; i < issues.length(); i++) {
            if (issues.getJSONObject(i).getString("id").equals(id)) return issues.getJSONObject(i);
        }
        return null;
    }

    private JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(readFile(new File(folder, name)), "UTF-8"));
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] zip(File packageFolder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, packageFolder, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(readFile(file));
                zip.closeEntry();
            }
        }
    }

    private String hash(String application, String issueId, List<String> parts) throws Exception {
        TreeMap<String, File> files = new TreeMap<String, File>();
        for (String part : parts) {
            File packageFolder = new File(folder, part.replaceAll("\\.zip$", ""));
            if (!packageFolder.isDirectory()) return null;
            collect(packageFolder, "", files);
        }
        StringBuilder all = new StringBuilder();
        for (File file : files.values()) {
            byte[] data = readFile(file);
            boolean whole = file.getName().endsWith(".xml") || file.getName().endsWith(".proj");
            all.append(md5(whole ? data : Arrays.copyOf(data, Math.min(data.length, 40 * 1024))));
        }
        return md5((application + issueId + md5(all.toString().getBytes("UTF-8"))).getBytes("UTF-8"));
    }

    private static void collect(File dir, String prefix, Map<String, File> files) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) collect(file, prefix + file.getName() + "/", files);
            } else if (!file.getName().equals(".nomedia") && !file.getName().equals(".readerpersistence")) {
                files.put(prefix + file.getName(), file);
            }
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
