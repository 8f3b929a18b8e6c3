/*
 * Stand-in for the app's cloud server, which can't be had: a plain HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) answering every endpoint of CloudPaintApi with the envelope
 * {code, message, trace_id, data} the app reads, the upload target (PUT to the upload_url it hands
 * out), the files it produces (/files/...) and the statement pages /aipaint-protocol/{privacy,
 * agreement,thirdPartyInfo}. State lives in memory. Answers are computed from what is sent: chart
 * tables are measured from the uploaded picture, chart pictures drawn from those tables, reimage
 * results are the uploaded picture run through a pixel operation (see StandInImages).
 *
 * Standalone: java -cp <classes>:<gson.jar> stubserver.CloudStandInServer [port]   (stubs/stand-in-server.sh)
 * In a test:  CloudStandInServer server = new CloudStandInServer().start(0); server.getBaseUrl(); server.stop();
 * Tests can read what came in (getRequests / lastRequest) and make a path answer an error code
 * (failWith), e.g. failWith("/aipaint/v1/reimage", 429, 20) for the monthly limit.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudStandInServer {

    /** One request as it came in. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static final String API = "/aipaint/v1/";
    /** Chart types the server draws a picture for, in the order it offers them. */
    private static final String[] DRAWN = {"bar_chart", "line_chart", "pie_chart", "data_table"};
    private static final String[][] SUBCATEGORIES = {
            {"table", "none_data_table", "Text table", "文本表格"},
            {"table", "data_table", "Data table", "数据表格"},
            {"chart", "bar_chart", "Bar chart", "柱状图"},
            {"chart", "line_chart", "Line chart", "折线图"},
            {"chart", "pie_chart", "Pie chart", "饼图"},
            {"text", "only_text", "Text", "文字"},
            {"text", "cantt_chart", "Gantt chart", "甘特图"},
            {"list", "timeline", "Timeline", "时间线"},
            {"list", "ordered_list", "Ordered list", "有序列表"},
            {"list", "matrix_chart", "Quadrant", "象限图"},
            {"list", "unordered_list", "Unordered list", "无序列表"},
            {"hierarchy", "architecture_diagram", "Org chart", "组织架构图"},
            {"hierarchy", "mind_map", "Mind map", "思维导图"},
            {"hierarchy", "diagram", "Concept diagram", "概念图"},
    };
    /** Subcategories the app previews in the H5 page; the others get an SVG preview. */
    private static final List<String> WEB_PREVIEWED =
            List.of("data_table", "none_data_table", "bar_chart", "line_chart", "pie_chart", "mind_map");
    private static final String[][] REIMAGE_TEMPLATES = {
            {"1", "Negative", "反色"}, {"2", "Poster", "海报"}, {"3", "Warm", "暖色"}, {"4", "Black and white", "黑白"},
    };
    private static final int MONTHLY_LIMIT = 50;
    private static final int MAX_PROMPT = 200;

    private static final class Stored {
        final String mime;
        final byte[] bytes;

        Stored(String mime, byte[] bytes) {
            this.mime = mime;
            this.bytes = bytes;
        }
    }

    private static final class ChartTask {
        String id;
        String objectKey;
        boolean dark;
        String subcategory;
        Map<String, Object> metadata;
        Map<String, Object> styleOptions;
        Integer templateId;
        int polls;
        boolean cancelled;
        boolean failed;
        boolean rereading;
        List<Map<String, Object>> images;
    }

    private static final class ReimageTask {
        String id;
        String objectKey;
        int op;
        String prompt;
        boolean watermark;
        int polls;
        int status;
        List<Map<String, Object>> images;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, int[]> failures = new ConcurrentHashMap<>();
    private final Map<String, String> issuedKeys = new ConcurrentHashMap<>();
    private final Map<String, Stored> objects = new ConcurrentHashMap<>();
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, ChartTask> charts = new ConcurrentHashMap<>();
    private final Map<String, ReimageTask> reimages = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile int pollsToFinish = 2;
    private volatile String privacyVersion = "1";
    private volatile int privacyPopupType = 3;
    private volatile String styleVersion = "1";
    private volatile String templateVersion = "1";
    private final AtomicInteger userProtocolDeletes = new AtomicInteger();

    private HttpServer server;
    private ExecutorService executor;

    // ---------------------------------------------------------------- life cycle

    /** Starts listening on 127.0.0.1:port (0 = any free port). */
    public synchronized CloudStandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host with scheme and no trailing slash, e.g. http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---------------------------------------------------------------- for tests

    public List<Recorded> getRequests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /** The latest request whose path ends with the given text, or null. */
    public Recorded lastRequest(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) return requests.get(i);
        }
        return null;
    }

    public void clearRequests() {
        requests.clear();
    }

    /**
     * Requests to this path (exact, or a prefix when it ends with "*") answer the envelope code
     * with HTTP 200; a limit above 0 goes into data.limit (the app's 429 monthly-limit text).
     */
    public void failWith(String path, int code, int limit) {
        failures.put(path, new int[]{code, limit});
    }

    public void failWith(String path, int code) {
        failWith(path, code, 0);
    }

    public void clearFailures() {
        failures.clear();
    }

    /** How many polls a chart or reimage task takes to finish (at least 1). */
    public void setPollsToFinish(int polls) {
        pollsToFinish = Math.max(1, polls);
    }

    public void setPrivacyPolicy(String version, int popupType) {
        privacyVersion = version;
        privacyPopupType = popupType;
    }

    public void setStyleVersion(String version) {
        styleVersion = version;
    }

    public void setTemplateVersion(String version) {
        templateVersion = version;
    }

    public int getUserProtocolDeletes() {
        return userProtocolDeletes.get();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> headers = new TreeMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), String.join(",", e.getValue()));
            }
            requests.add(new Recorded(method, path, query, Collections.unmodifiableMap(headers), body));

            int[] failure = failureFor(path);
            if (failure != null) {
                Map<String, Object> data = null;
                if (failure[1] > 0) {
                    data = new LinkedHashMap<>();
                    data.put("limit", failure[1]);
                }
                sendEnvelope(ex, failure[0], failure[0] == 429 ? "monthly limit reached" : "stand-in error " + failure[0], data);
                return;
            }
            if (path.startsWith("/upload/")) {
                upload(ex, method, path.substring("/upload/".length()), body);
            } else if (path.startsWith("/files/") && "GET".equals(method)) {
                Stored file = files.get(path.substring("/files/".length()));
                if (file == null) sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else sendRaw(ex, 200, file.mime, file.bytes);
            } else if (path.startsWith("/aipaint-protocol/") && "GET".equals(method)) {
                statementPage(ex, path.substring("/aipaint-protocol/".length()), parseQuery(query));
            } else if (path.contains(API)) {
                // The reimage poll and cancel paths are relative in CloudPaintApi, so they may sit
                // under a base path: route on what follows /aipaint/v1/.
                api(ex, method, path.substring(path.indexOf(API) + API.length()), parseQuery(query), body);
            } else {
                sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendRaw(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private int[] failureFor(String path) {
        int[] exact = failures.get(path);
        if (exact != null) return exact;
        for (Map.Entry<String, int[]> e : failures.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) return e.getValue();
        }
        return null;
    }

    private void api(HttpExchange ex, String method, String route, Map<String, String> query, byte[] body) throws IOException {
        String[] parts = route.split("/");
        Map<String, Object> json = parseJson(body);
        String m = method + " " + parts[0] + (parts.length > 1 ? "/{id}" : "") + (parts.length > 2 ? "/" + parts[2] : "");
        switch (m) {
            case "POST uploads": createUpload(ex, json); break;
            case "POST charts": createChart(ex, json); break;
            case "GET charts/{id}": pollChart(ex, parts[1]); break;
            case "PUT charts/{id}": regenerateChart(ex, parts[1], json); break;
            case "PUT charts/{id}/cancel": cancelChart(ex, parts[1]); break;
            case "POST charts/{id}/export": exportChart(ex, parts[1], json); break;
            case "GET chart_themes": chartThemes(ex, query.get("version")); break;
            case "GET reimage_templates": reimageTemplates(ex, query.get("version")); break;
            case "GET privacy_policy": privacyPolicy(ex); break;
            case "POST reimage": createReimage(ex, json); break;
            case "GET reimage/{id}": pollReimage(ex, parts[1]); break;
            case "PUT reimage/{id}/cancel": cancelReimage(ex, parts[1]); break;
            case "DELETE user_protocol":
                userProtocolDeletes.incrementAndGet();
                sendEnvelope(ex, 0, "success", null);
                break;
            default: sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- uploads

    private void createUpload(HttpExchange ex, Map<String, Object> json) throws IOException {
        String mime = json.get("mime_type") instanceof String ? (String) json.get("mime_type") : "image/jpeg";
        String ext = mime.contains("png") ? "png" : mime.contains("webp") ? "webp" : "jpg";
        String key = "upload-" + seq.incrementAndGet() + "." + ext;
        issuedKeys.put(key, mime);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mime_type", mime);
        data.put("file_size", json.get("file_size") instanceof Number ? ((Number) json.get("file_size")).longValue() : 0);
        data.put("object_key", key);
        data.put("upload_url", getBaseUrl() + "/upload/" + key);
        sendEnvelope(ex, 0, "success", data);
    }

    private void upload(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        String mime = issuedKeys.get(key);
        if (!"PUT".equals(method) || mime == null) {
            sendRaw(ex, mime == null ? 404 : 405, "text/plain", new byte[0]);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        objects.put(key, new Stored(type != null ? type : mime, body));
        sendRaw(ex, 200, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- charts

    private void createChart(HttpExchange ex, Map<String, Object> json) throws IOException {
        String key = str(json.get("object_key"));
        Stored object = key == null ? null : objects.get(key);
        if (object == null) {
            sendEnvelope(ex, 40001, "object_key not uploaded", null);
            return;
        }
        ChartTask task = new ChartTask();
        task.id = "chart-" + seq.incrementAndGet();
        task.objectKey = key;
        task.dark = "dark".equalsIgnoreCase(str(json.get("theme_mode")));
        BufferedImage image = StandInImages.decode(object.bytes);
        if (image == null) {
            task.failed = true;
        } else {
            task.metadata = measure(image);
            task.subcategory = spread(task.metadata) > 40 ? "bar_chart" : "data_table";
        }
        charts.put(task.id, task);
        sendEnvelope(ex, 0, "success", chartInfo(task));
    }

    private void pollChart(HttpExchange ex, String id) throws IOException {
        ChartTask task = charts.get(id);
        if (task == null) {
            sendEnvelope(ex, 40004, "chart not found", null);
            return;
        }
        synchronized (task) {
            task.polls++;
            if (!task.cancelled && !task.failed && task.polls >= pollsToFinish && task.images == null) {
                task.images = drawChartImages(task);
            }
            sendEnvelope(ex, 0, "success", chartInfo(task));
        }
    }

    @SuppressWarnings("unchecked")
    private void regenerateChart(HttpExchange ex, String id, Map<String, Object> json) throws IOException {
        ChartTask task = charts.get(id);
        if (task == null) {
            sendEnvelope(ex, 40004, "chart not found", null);
            return;
        }
        synchronized (task) {
            if (Boolean.TRUE.equals(json.get("regenerate_metadata"))) {
                BufferedImage image = StandInImages.decode(objects.get(task.objectKey).bytes);
                if (image != null) task.metadata = measure(image);
            } else if (json.get("metadata") instanceof Map) {
                task.metadata = (Map<String, Object>) json.get("metadata");
            }
            if (str(json.get("subcategory")) != null) task.subcategory = str(json.get("subcategory"));
            if (json.get("template_id") instanceof Number) task.templateId = ((Number) json.get("template_id")).intValue();
            if (json.get("style_options") instanceof Map) task.styleOptions = (Map<String, Object>) json.get("style_options");
            task.polls = 0;
            task.images = null;
            task.cancelled = false;
            // New data or style is drawn at once; reading the picture again is polled, answered
            // with status 2 until the first poll.
            task.rereading = Boolean.TRUE.equals(json.get("regenerate_metadata"));
            if (!task.rereading && task.metadata != null) task.images = drawChartImages(task);
            sendEnvelope(ex, 0, "success", chartInfo(task));
        }
    }

    private void cancelChart(HttpExchange ex, String id) throws IOException {
        ChartTask task = charts.get(id);
        if (task == null) {
            sendEnvelope(ex, 40004, "chart not found", null);
            return;
        }
        task.cancelled = true;
        sendEnvelope(ex, 0, "success", null);
    }

    @SuppressWarnings("unchecked")
    private void exportChart(HttpExchange ex, String id, Map<String, Object> json) throws IOException {
        ChartTask task = charts.get(id);
        if (task == null || task.metadata == null) {
            sendEnvelope(ex, 40004, "chart not found", null);
            return;
        }
        String type = str(json.get("file_type")) == null ? "jpg" : str(json.get("file_type")).toLowerCase(Locale.ROOT);
        String sub = str(json.get("subcategory")) != null ? str(json.get("subcategory")) : task.subcategory;
        Map<String, Object> metadata = json.get("metadata") instanceof Map ? (Map<String, Object>) json.get("metadata") : task.metadata;
        Map<String, Object> style = json.get("style_options") instanceof Map ? (Map<String, Object>) json.get("style_options") : task.styleOptions;
        BufferedImage chart = drawChart(sub, metadata, style, task.dark, 1080, 720);
        byte[] bytes;
        String mime;
        switch (type) {
            case "jpg":
            case "jpeg":
                bytes = StandInImages.encode(chart, "jpg");
                mime = "image/jpeg";
                break;
            case "png":
                bytes = StandInImages.encode(chart, "png");
                mime = "image/png";
                break;
            case "pdf":
                bytes = StandInImages.pdf(tableLines(metadata));
                mime = "application/pdf";
                break;
            default:
                bytes = StandInImages.zip(String.join("\n", tableLines(metadata)), StandInImages.encode(chart, "png"));
                mime = "application/zip";
                break;
        }
        String name = id + "-" + seq.incrementAndGet() + "." + type;
        files.put(name, new Stored(mime, bytes));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("file_type", type);
        data.put("file_url", getBaseUrl() + "/files/" + name);
        data.put("file_name", title(metadata) + "." + type);
        sendEnvelope(ex, 0, "success", data);
    }

    private Map<String, Object> chartInfo(ChartTask task) {
        int status;
        if (task.cancelled || task.failed) status = -1;
        else if (task.images != null) status = 4;
        else if (task.rereading && task.polls == 0) status = 2;
        else if (task.polls == 0) status = 0;
        else status = Math.min(3, 1 + task.polls * 3 / pollsToFinish);
        int step = 100 / (pollsToFinish + 1);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", task.id);
        info.put("status", status);
        info.put("percentage_min", status == 4 ? 100 : Math.min(99, task.polls * step));
        info.put("percentage_max", status == 4 ? 100 : Math.min(99, (task.polls + 1) * step));
        info.put("category", categoryOf(task.subcategory));
        info.put("subcategory", task.subcategory == null ? "" : task.subcategory);
        info.put("suggest_category", List.of(DRAWN));
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("bar_chart_type", "group");
        options.put("layout", "vertical");
        options.put("is_two_dimensional", task.metadata != null && rows(task.metadata).size() > 1);
        info.put("style_options", options);
        info.put("metadata", task.metadata);
        info.put("images", task.images);
        info.put("delete_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        info.put("estimated_finish_time", Math.max(0, pollsToFinish - task.polls) * 3);
        info.put("limit", MONTHLY_LIMIT);
        info.put("is_cache_data", false);
        return info;
    }

    private List<Map<String, Object>> drawChartImages(ChartTask task) {
        List<String> subs = new ArrayList<>();
        subs.add(task.subcategory);
        for (String s : DRAWN) if (!subs.contains(s)) subs.add(s);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String sub : subs) {
            BufferedImage full = drawChart(sub, task.metadata, task.styleOptions, task.dark, 1080, 720);
            String name = task.id + "-" + sub + "-" + seq.incrementAndGet();
            // The app hands its chart picture on as the chart's jpg export, so it is a JPEG.
            files.put(name + ".jpg", new Stored("image/jpeg", StandInImages.encode(full, "jpg")));
            files.put(name + "-preview.png", new Stored("image/png", StandInImages.encode(StandInImages.scaled(full, 360), "png")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("image_preview_url", getBaseUrl() + "/files/" + name + "-preview.png");
            item.put("image_url", getBaseUrl() + "/files/" + name + ".jpg");
            item.put("subcategory", sub);
            item.put("template_id", task.templateId != null && sub.equals(task.subcategory) ? task.templateId : templateId(sub));
            item.put("template_name", names(sub)[2]);
            item.put("template_name_code", sub);
            item.put("theme_id", sub + (task.dark ? "-dark" : "-light"));
            item.put("style_options", imageStyle(task.styleOptions, task.dark));
            item.put("status", 4);
            images.add(item);
        }
        return images;
    }

    @SuppressWarnings("unchecked")
    private BufferedImage drawChart(String sub, Map<String, Object> metadata, Map<String, Object> style, boolean dark, int w, int h) {
        Map<String, Object> s = imageStyle(style, dark);
        List<String> colors = (List<String>) s.get(dark ? "dark_colors" : "light_colors");
        List<String> bg = (List<String>) s.get("bg_colors");
        return StandInImages.renderChart(sub, numbers(metadata), colors, bg == null || bg.isEmpty() ? null : bg.get(0), dark, w, h);
    }

    private Map<String, Object> imageStyle(Map<String, Object> given, boolean dark) {
        Map<String, Object> style = new LinkedHashMap<>();
        style.put("light_colors", List.of(StandInImages.DEFAULT_COLORS[0], StandInImages.DEFAULT_COLORS[1], StandInImages.DEFAULT_COLORS[2]));
        style.put("dark_colors", List.of("#7FA9FF", "#FFB27F", "#72DDA0"));
        style.put("hand_color_enable", false);
        style.put("bar_chart_type", "group");
        style.put("pie_chart_type", "doughnut");
        style.put("bg_colors", List.of(dark ? "#1E1E1E" : "#FFFFFF"));
        if (given != null) {
            for (Map.Entry<String, Object> e : given.entrySet()) if (e.getValue() != null) style.put(e.getKey(), e.getValue());
        }
        return style;
    }

    /** The table the server "reads" from a picture: the mean colour of four horizontal bands. */
    private Map<String, Object> measure(BufferedImage image) {
        int[][] means = StandInImages.bandMeans(image, 4);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < means.length; i++) {
            rows.add(List.of("Band " + (i + 1), means[i][0], means[i][1], means[i][2]));
        }
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("title", "Colour bands of a " + image.getWidth() + "x" + image.getHeight() + " picture");
        metadata.put("columns", List.of("Band", "Red", "Green", "Blue"));
        metadata.put("rows", rows);
        return metadata;
    }

    private static List<List<Object>> rows(Map<String, Object> metadata) {
        List<List<Object>> out = new ArrayList<>();
        Object rows = metadata.get("rows");
        if (rows instanceof List) {
            for (Object row : (List<?>) rows) if (row instanceof List) out.add(new ArrayList<>((List<?>) row));
        }
        return out;
    }

    /** The numeric cells of each row (text cells left out, numbers written as text read). */
    private static List<double[]> numbers(Map<String, Object> metadata) {
        List<double[]> out = new ArrayList<>();
        int width = -1;
        for (List<Object> row : rows(metadata)) {
            List<Double> values = new ArrayList<>();
            for (Object cell : row) {
                if (cell instanceof Number) values.add(((Number) cell).doubleValue());
                else if (cell instanceof String) {
                    try {
                        values.add(Double.parseDouble(((String) cell).trim()));
                    } catch (NumberFormatException ignored) {
                        // a label
                    }
                }
            }
            if (values.isEmpty()) continue;
            if (width < 0) width = values.size();
            double[] v = new double[width];
            for (int i = 0; i < width && i < values.size(); i++) v[i] = Math.max(0, values.get(i));
            out.add(v);
        }
        return out;
    }

    private static int spread(Map<String, Object> metadata) {
        int min = 255 * 3, max = 0;
        for (double[] row : numbers(metadata)) {
            int sum = 0;
            for (double v : row) sum += (int) v;
            min = Math.min(min, sum);
            max = Math.max(max, sum);
        }
        return max - min;
    }

    private static String title(Map<String, Object> metadata) {
        Object t = metadata.get("title");
        String s = t == null ? "chart" : String.valueOf(t).replaceAll("[^A-Za-z0-9 ._-]", "").trim();
        return s.isEmpty() ? "chart" : s;
    }

    private static List<String> tableLines(Map<String, Object> metadata) {
        List<String> lines = new ArrayList<>();
        lines.add(String.valueOf(metadata.getOrDefault("title", "")));
        Object columns = metadata.get("columns");
        if (columns instanceof List) lines.add(joinCells((List<?>) columns));
        for (List<Object> row : rows(metadata)) lines.add(joinCells(row));
        return lines;
    }

    private static String joinCells(List<?> cells) {
        StringBuilder sb = new StringBuilder();
        for (Object c : cells) {
            if (sb.length() > 0) sb.append(',');
            sb.append(c instanceof Double && (Double) c == Math.rint((Double) c) ? String.valueOf(((Double) c).longValue()) : String.valueOf(c));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- catalogues

    private void chartThemes(HttpExchange ex, String clientVersion) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> themes = new ArrayList<>();
        List<Object> templates = new ArrayList<>();
        if (!styleVersion.equals(clientVersion)) {
            for (String[] s : SUBCATEGORIES) {
                String sub = s[1];
                Map<String, Object> theme = new LinkedHashMap<>();
                theme.put("category", s[0]);
                theme.put("subcategory", sub);
                theme.put("light_colors", List.of(
                        themeColors(false, StandInImages.DEFAULT_COLORS[0], StandInImages.DEFAULT_COLORS[1], StandInImages.DEFAULT_COLORS[2]),
                        themeColors(true, StandInImages.DEFAULT_COLORS[3])));
                theme.put("dark_colors", List.of(
                        themeColors(false, "#7FA9FF", "#FFB27F", "#72DDA0"),
                        themeColors(true, "#D19CFF")));
                theme.put("hand_color_enable", List.of(DRAWN).contains(sub) || "mind_map".equals(sub));
                if (!WEB_PREVIEWED.contains(sub)) {
                    String name = "theme-" + sub + ".svg";
                    files.put(name, new Stored("image/svg+xml", StandInImages.themeSvg(sub).getBytes(StandardCharsets.UTF_8)));
                    theme.put("svg_url", getBaseUrl() + "/files/" + name);
                }
                theme.put("light_options", Map.of("bg_colors", List.of("#FFFFFF")));
                theme.put("dark_options", Map.of("bg_colors", List.of("#1E1E1E")));
                themes.add(theme);

                Map<String, Object> template = new LinkedHashMap<>();
                template.put("id", templateId(sub));
                template.put("name_i18ns", List.of(Map.of("en-US", s[2]), Map.of("zh-CN", s[3])));
                template.put("dark_image_url", thumbnail(sub, true));
                template.put("bright_image_url", thumbnail(sub, false));
                template.put("subcategory", sub);
                templates.add(template);
            }
        }
        data.put("templates", templates);
        data.put("themes", themes);
        data.put("version", styleVersion);
        sendEnvelope(ex, 0, "success", data);
    }

    private Map<String, Object> themeColors(boolean single, String... colors) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("single_color", single);
        m.put("colors", List.of(colors));
        m.put("preview_colors", List.of(colors));
        return m;
    }

    private String thumbnail(String sub, boolean dark) {
        String name = "template-" + sub + (dark ? "-dark" : "-light") + ".png";
        if (!files.containsKey(name)) {
            List<double[]> sample = List.of(new double[]{3, 5, 2}, new double[]{4, 2, 5}, new double[]{5, 4, 3});
            BufferedImage img = StandInImages.renderChart(sub, sample, null, null, dark, 120, 80);
            files.put(name, new Stored("image/png", StandInImages.encode(img, "png")));
        }
        return getBaseUrl() + "/files/" + name;
    }

    private void reimageTemplates(HttpExchange ex, String clientVersion) throws IOException {
        List<Object> templates = new ArrayList<>();
        if (!templateVersion.equals(clientVersion)) {
            // A colour wheel-like gradient, run through each template's operation, is its picture.
            BufferedImage sample = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) sample.setRGB(x, y, (x * 2 << 16) | (y * 2 << 8) | 160);
            for (String[] t : REIMAGE_TEMPLATES) {
                String name = "reimage-template-" + t[0] + ".png";
                files.put(name, new Stored("image/png", StandInImages.encode(StandInImages.apply(sample, Integer.parseInt(t[0])), "png")));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", Integer.parseInt(t[0]));
                item.put("image_url", getBaseUrl() + "/files/" + name);
                item.put("name_i18ns", List.of(Map.of("en-US", t[1]), Map.of("zh-CN", t[2])));
                templates.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", templateVersion);
        data.put("templates", templates);
        sendEnvelope(ex, 0, "success", data);
    }

    private void privacyPolicy(HttpExchange ex) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", privacyVersion);
        data.put("popup_type", privacyPopupType);
        sendEnvelope(ex, 0, "success", data);
    }

    // ---------------------------------------------------------------- reimage

    private void createReimage(HttpExchange ex, Map<String, Object> json) throws IOException {
        String key = str(json.get("object_key"));
        if (key == null || !objects.containsKey(key)) {
            sendEnvelope(ex, 40001, "object_key not uploaded", null);
            return;
        }
        ReimageTask task = new ReimageTask();
        task.id = "reimage-" + seq.incrementAndGet();
        task.objectKey = key;
        task.prompt = str(json.get("prompt"));
        task.watermark = !Boolean.FALSE.equals(json.get("watermark"));
        // The template picks the operation; without one the prompt's length does.
        task.op = json.get("template_id") instanceof Number
                ? ((Number) json.get("template_id")).intValue()
                : 1 + (task.prompt == null ? 0 : task.prompt.length() % REIMAGE_TEMPLATES.length);
        if (task.op < 1 || task.op > REIMAGE_TEMPLATES.length) task.status = 5;
        else if (task.prompt != null && task.prompt.length() > MAX_PROMPT) task.status = 6;
        reimages.put(task.id, task);
        sendEnvelope(ex, 0, "success", reimageInfo(task));
    }

    private void pollReimage(HttpExchange ex, String id) throws IOException {
        ReimageTask task = reimages.get(id);
        if (task == null) {
            sendEnvelope(ex, 40004, "task not found", null);
            return;
        }
        synchronized (task) {
            task.polls++;
            if (task.status == 0 && task.polls >= pollsToFinish) finishReimage(task);
            sendEnvelope(ex, 0, "success", reimageInfo(task));
        }
    }

    private void finishReimage(ReimageTask task) {
        BufferedImage input = StandInImages.decode(objects.get(task.objectKey).bytes);
        if (input == null) {
            task.status = 5;
            return;
        }
        BufferedImage result = StandInImages.apply(input, task.op);
        if (task.watermark) StandInImages.watermark(result);
        String resultKey = task.id + "-result.png";
        byte[] png = StandInImages.encode(result, "png");
        files.put(resultKey, new Stored("image/png", png));
        files.put(task.id + "-preview.png", new Stored("image/png", StandInImages.encode(StandInImages.scaled(result, 360), "png")));
        // The result is an object too, so it can be sent back as an input.
        objects.put(resultKey, new Stored("image/png", png));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("image_url", getBaseUrl() + "/files/" + resultKey);
        item.put("image_preview_url", getBaseUrl() + "/files/" + task.id + "-preview.png");
        item.put("object_key", resultKey);
        task.images = List.of(item);
        task.status = 4;
    }

    private void cancelReimage(HttpExchange ex, String id) throws IOException {
        ReimageTask task = reimages.get(id);
        if (task == null) {
            sendEnvelope(ex, 40004, "task not found", null);
            return;
        }
        synchronized (task) {
            if (task.status == 0) task.status = 5;
        }
        sendEnvelope(ex, 0, "success", null);
    }

    private Map<String, Object> reimageInfo(ReimageTask task) {
        int step = 100 / (pollsToFinish + 1);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", task.id);
        info.put("status", task.status);
        info.put("percentage_min", task.status == 4 ? 100 : Math.min(99, task.polls * step));
        info.put("percentage_max", task.status == 4 ? 100 : Math.min(99, (task.polls + 1) * step));
        String name = task.op >= 1 && task.op <= REIMAGE_TEMPLATES.length ? REIMAGE_TEMPLATES[task.op - 1][1] : "Style";
        info.put("recommend_prompt", List.of(name + " with soft light", name + ", high contrast"));
        info.put("images", task.images);
        info.put("limit", MONTHLY_LIMIT);
        info.put("is_cache_data", false);
        return info;
    }

    // ---------------------------------------------------------------- statement pages

    private void statementPage(HttpExchange ex, String page, Map<String, String> query) throws IOException {
        boolean zh = query.getOrDefault("lang", "").toLowerCase(Locale.ROOT).startsWith("zh");
        String title;
        switch (page) {
            case "privacy": title = zh ? "隐私政策" : "Privacy policy"; break;
            case "agreement": title = zh ? "用户协议" : "User agreement"; break;
            case "thirdPartyInfo": title = zh ? "第三方信息共享清单" : "Third-party information sharing"; break;
            default:
                sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            params.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:16px\"><h1>" + title + "</h1>"
                + "<p>" + (zh ? "这是本地替代服务器提供的页面。" : "This page is served by the local stand-in server.") + "</p>"
                + "<ul>" + params + "</ul>"
                + "<p><a href=\"#\" onclick=\"link('native:privacy')\">" + (zh ? "隐私设置" : "Privacy settings") + "</a></p>"
                + "<p><a href=\"#\" onclick=\"link('native:informationCollect')\">" + (zh ? "个人信息收集清单" : "Personal information collected") + "</a></p>"
                + "<script>"
                + "function link(u){if(window.android_AiPaint)android_AiPaint.onClickLink(JSON.stringify({url:u}));return false;}"
                + "if(window.android_AiPaint&&android_AiPaint.onWebReady)android_AiPaint.onWebReady('" + page + "');"
                + "</script></body></html>";
        sendRaw(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static String categoryOf(String sub) {
        for (String[] s : SUBCATEGORIES) if (s[1].equals(sub)) return s[0];
        return "chart";
    }

    private static String[] names(String sub) {
        for (String[] s : SUBCATEGORIES) if (s[1].equals(sub)) return s;
        return new String[]{"chart", sub, sub, sub};
    }

    private static int templateId(String sub) {
        for (int i = 0; i < SUBCATEGORIES.length; i++) if (SUBCATEGORIES[i][1].equals(sub)) return 101 + i;
        return 100;
    }

    private static String str(Object o) {
        return o instanceof String && !((String) o).isEmpty() ? (String) o : null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parseJson(byte[] body) {
        if (body.length == 0) return new LinkedHashMap<>();
        try {
            Object parsed = gson.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            return parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
        } catch (JsonSyntaxException e) {
            return new LinkedHashMap<>();
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void sendEnvelope(HttpExchange ex, int code, String message, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("trace_id", "trace-" + seq.incrementAndGet());
        envelope.put("data", data);
        sendRaw(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendRaw(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        // The app's H5 page (another origin) draws served pictures into a canvas for export.
        h.set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudStandInServer s = new CloudStandInServer().start(port);
        // The server threads are daemons: keep the process alive until it is killed.
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on " + s.getBaseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
            s.stop();
        }
    }
}
