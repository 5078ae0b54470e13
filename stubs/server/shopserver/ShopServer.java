// Stand-in for the shop's feed, basket and web-page server (every URL JWConfig.json names) and for
// Google's geocoder (RemoteLocationServicesTask, CheckInStoreActivity). JDK only. It serves the
// files in stubs/server/data (or the folder the system property shopserver.data names), writing
// its own address wherever they say {BASE}; the feeds the config names with ".gz" are gzipped as
// they are served; basket adds are answered from the product data; places are geocoded from
// places.json. Run it alone with: java stubs/server/shopserver/ShopServer.java [port]
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class ShopServer {

    /** The port the bundled assets/JWConfig.json points at. */
    public static final int DEFAULT_PORT = 8765;

    private static final String FILE_NAME = "[A-Za-z0-9][A-Za-z0-9._-]*";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;

    /** The one shopper's basket: AddToBag id -> quantity, in the order first added. */
    private final Map<String, Integer> basket = new LinkedHashMap<>();
    private int lastOrderNumber = 1000;

    private ShopServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("shopserver.data", "stubs/server/data"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shopserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ShopServer start(int port) {
        try {
            ShopServer shopServer = new ShopServer(port);
            shopServer.server.start();
            return shopServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address written over {BASE} in the data: "http://127.0.0.1:port/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ShopServer shopServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Shop server on " + shopServer.getBaseUrl() + " serving " + shopServer.dataDir.toAbsolutePath());
    }

    // ---------------------------------------------------------------- routes

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            if (path.equals("/")) {
                sendHtml(exchange, text("home.html"));
            } else if (path.startsWith("/feed/") && path.substring(6).matches(FILE_NAME)) {
                feed(exchange, path.substring(6));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderPng(path));
            } else if (path.equals("/geocode/json")) {
                // Only the address parameter is read, and any key is ignored, unlike Google's
                // Geocoding API, which refuses a request without a valid key.
                sendJson(exchange, geocode(query(exchange.getRequestURI().getRawQuery()).get("address")));
            } else if (path.equals("/m/basket/update") || path.equals("/m/basket/empty")) {
                if (!post) {
                    send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("update")) {
                    sendJson(exchange, addToBasket(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
                } else {
                    sendJson(exchange, emptyBasket());
                }
            } else if (path.equals("/m/checkout")) {
                sendHtml(exchange, checkoutPage("checkout.html", null));
            } else if (path.equals("/m/order-complete")) {
                sendHtml(exchange, placeOrder());
            } else if (path.startsWith("/m/product/") && product(path.substring(11)) != null) {
                sendHtml(exchange, productPage(product(path.substring(11))));
            } else if (path.startsWith("/m/") && path.substring(3).matches(FILE_NAME)
                    && Files.isRegularFile(dataDir.resolve("pages").resolve(path.substring(3) + ".html"))) {
                sendHtml(exchange, text("pages/" + path.substring(3) + ".html"));
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A data file by the name the config gives; "x.json.gz" is x.json gzipped as it is sent. */
    private void feed(HttpExchange exchange, String name) throws IOException {
        boolean gzip = name.endsWith(".gz");
        String file = gzip ? name.substring(0, name.length() - 3) : name;
        if (!Files.isRegularFile(dataDir.resolve(file))) {
            send(exchange, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = text(file).getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            send(exchange, 200, "application/gzip", zipped.toByteArray());
        } else {
            send(exchange, 200, file.endsWith(".html") ? HTML : JSON, body);
        }
    }

    // ---------------------------------------------------------------- basket and checkout

    /** form=addtobasket&size=AddToBag&depref=..&catref=..&ajax=true, as UploadBagTask posts it. */
    private synchronized Map<String, Object> addToBasket(Map<String, String> form) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        String addToBag = form.get("size");
        Object[] found = sku(addToBag);
        if (!"addtobasket".equals(form.get("form"))) {
            answer.put("error", "Unknown form: " + form.get("form"));
        } else if (found == null) {
            answer.put("error", "No product has size " + addToBag);
        } else {
            Map<?, ?> product = (Map<?, ?>) found[0];
            Map<?, ?> sku = (Map<?, ?>) found[1];
            answer.put("size", addToBag);
            answer.put("product", product.get("ProductName"));
            if (((Number) sku.get("StockCount")).doubleValue() <= 0) {
                answer.put("OutOfStock", product.get("ProductName") + " in size " + sku.get("Size") + " is out of stock");
            } else {
                basket.merge(addToBag, 1, Integer::sum);
                answer.put("success", true);
            }
        }
        answer.put("basketItems", basketCount());
        return answer;
    }

    private synchronized Map<String, Object> emptyBasket() {
        basket.clear();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("basketItems", 0);
        return answer;
    }

    /** The finished-order page (body id cmd_orderokview) empties the basket; an empty basket only shows checkout. */
    private synchronized String placeOrder() throws IOException {
        if (basket.isEmpty()) {
            return checkoutPage("checkout.html", null);
        }
        String page = checkoutPage("order-complete.html", "PR" + (++lastOrderNumber));
        basket.clear();
        return page;
    }

    private synchronized String checkoutPage(String template, String orderNumber) throws IOException {
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (Map.Entry<String, Integer> line : basket.entrySet()) {
            Object[] found = sku(line.getKey());
            if (found == null) {
                continue;
            }
            Map<?, ?> product = (Map<?, ?>) found[0];
            String size = String.valueOf(((Map<?, ?>) found[1]).get("Size"));
            double price = ((Number) product.get("Price")).doubleValue() * line.getValue();
            total += price;
            rows.append("<tr><td>").append(escape(product.get("ProductName") + " (" + product.get("OptionName") + ")"))
                    .append("</td><td>").append(escape(size.equals("000") ? "One size" : size))
                    .append("</td><td>").append(line.getValue())
                    .append("</td><td>").append(money(price)).append("</td></tr>\n");
        }
        if (rows.length() == 0) {
            rows.append("<tr><td colspan=\"4\">Your bag is empty</td></tr>");
        }
        Map<String, String> values = new HashMap<>();
        values.put("ITEMS", rows.toString());
        values.put("COUNT", String.valueOf(basketCount()));
        values.put("TOTAL", money(total));
        values.put("ORDER", orderNumber);
        return fill(text("templates/" + template), values);
    }

    private int basketCount() {
        return basket.values().stream().mapToInt(Integer::intValue).sum();
    }

    private String productPage(Map<?, ?> product) throws IOException {
        Map<String, String> values = new HashMap<>();
        values.put("NAME", escape(String.valueOf(product.get("ProductName"))));
        values.put("COLOUR", escape(String.valueOf(product.get("OptionName"))));
        values.put("PRICE", money(((Number) product.get("Price")).doubleValue()));
        values.put("DESCRIPTION", escape(String.valueOf(product.get("ProductDescription"))));
        values.put("IMAGE", escape(String.valueOf(product.get("ProductImageUrl"))));
        return fill(text("templates/product.html"), values);
    }

    // ---------------------------------------------------------------- product data

    private List<?> products() throws IOException {
        return (List<?>) new JsonReader(text("products.json")).value();
    }

    private Map<?, ?> product(String productId) throws IOException {
        for (Object product : products()) {
            if (productId.equals(((Map<?, ?>) product).get("ProductId"))) {
                return (Map<?, ?>) product;
            }
        }
        return null;
    }

    /** {product, sku} for an AddToBag id, or null. */
    private Object[] sku(String addToBag) throws IOException {
        for (Object product : products()) {
            for (Object sku : (List<?>) ((Map<?, ?>) product).get("Skues")) {
                if (((Map<?, ?>) sku).get("AddToBag").equals(addToBag)) {
                    return new Object[] {product, sku};
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- geocoding

    /** Google's answer shape: status and results[].formatted_address / geometry.location.lat,lng. */
    private Map<String, Object> geocode(String address) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        answer.put("results", results);
        if (address == null || address.trim().isEmpty()) {
            answer.put("status", "INVALID_REQUEST");
            return answer;
        }
        String phrase = address.trim().replaceAll("\\s+", " ").toLowerCase(Locale.UK);
        // A postcode matches the place with its outward code: "OX1 4AH" and "OX1" both give OX1.
        String code = phrase.replace(" ", "").toUpperCase(Locale.UK);
        String outwardCode = code.length() >= 5 ? code.substring(0, code.length() - 3) : code;
        for (Object item : (List<?>) new JsonReader(text("places.json")).value()) {
            Map<?, ?> place = (Map<?, ?>) item;
            String formattedAddress = (String) place.get("formatted_address");
            // Only entries in places.json are found, by a substring of their formatted address or
            // by the postcode's outward code, unlike Google's geocoder, which resolves free-form
            // addresses.
            if (formattedAddress.toLowerCase(Locale.UK).contains(phrase) || outwardCode.equals(place.get("postcode"))) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("lat", place.get("lat"));
                location.put("lng", place.get("lng"));
                // Each result holds only formatted_address and geometry.location, unlike Google's,
                // whose results also carry address components, place id and types.
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("formatted_address", formattedAddress);
                result.put("geometry", Map.of("location", location));
                results.add(result);
            }
        }
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    // ---------------------------------------------------------------- images

    /** A solid square PNG: swatches named after a colour (images/swatch/1B2A4A.png) in that colour, the rest grey. */
    private static byte[] placeholderPng(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        int rgb = stem.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(stem, 16) : 0xC8C8C8;
        int size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                pixels.write(rgb >> 16 & 0xFF);
                pixels.write(rgb >> 8 & 0xFF);
                pixels.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed)) {
            out.write(pixels.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", compressed.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    /** A data file as text with this server's address written over {BASE}. */
    private String text(String file) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8).replace("{BASE}", getBaseUrl());
    }

    private static String fill(String template, Map<String, String> values) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            template = template.replace("{" + value.getKey() + "}", String.valueOf(value.getValue()));
        }
        return template;
    }

    private static Map<String, String> query(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static String money(double amount) {
        return String.format(Locale.UK, "%.2f", amount);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendHtml(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder json = new StringBuilder();
        writeJson(json, value);
        send(exchange, 200, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                writeJson(out, item);
                separator = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            out.append(((Double) value).longValue());
        } else {
            out.append(value);
        }
    }

    /** Just enough JSON reading for the data files: objects, arrays, strings, numbers, true, false, null. */
    private static final class JsonReader {
        private final String text;
        private int at;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                skipSpace();
                if (text.charAt(at) == '}') {
                    at++;
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (text.charAt(at++) == ',');
                check(text.charAt(at - 1) == '}');
                return object;
            } else if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                skipSpace();
                if (text.charAt(at) == ']') {
                    at++;
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (text.charAt(at++) == ',');
                check(text.charAt(at - 1) == ']');
                return array;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", at)) {
                at += 4;
                return Boolean.TRUE;
            } else if (text.startsWith("false", at)) {
                at += 5;
                return Boolean.FALSE;
            } else if (text.startsWith("null", at)) {
                at += 4;
                return null;
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            check(at > start);
            return Double.parseDouble(text.substring(start, at));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            char c;
            while ((c = text.charAt(at++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                    } else {
                        out.append("btnfr".indexOf(c) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(c)) : c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private void expect(char c) {
            check(text.charAt(at++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("Bad JSON near character " + at);
            }
        }
    }
}
