// Stand-in for the app's photo server (the CMS at KCommon's DOMAIN_URL), which can't be had here.
// Plain JDK: it serves, on a loopback port, the categories and images listed in data/photos.txt
// and the files in data/uploads, answering only the requests the app makes. Every answer is
// computed from that data set.
//
// Run: java stubs/server/photoserver/PhotoServer.java <port> <version> [data folder]
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PhotoServer {

    /** Images this many days older than the newest image of the data set are no longer new. */
    static final int NEW_DAYS = 7;
    static final int THUMBNAIL_WIDTH = 100;

    static class Category {
        int id;
        String title, titleE, titleJ, titleC, description;
    }

    static class Image {
        int categoryId;
        String file, caption, captionJ, captionE;
        LocalDate date;

        String caption(int type) {
            return type == 0 ? caption : type == 1 ? captionJ : captionE;
        }
    }

    private final List<Category> categories = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private final File uploads;
    private final String version;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private PhotoServer(int port, String version, File dataDir) throws IOException {
        this.version = version;
        this.uploads = new File(dataDir, "uploads");
        load(new File(dataDir, "photos.txt"));
        // Newest first; images of the same day keep the order of the data file.
        images.sort(Comparator.comparing((Image i) -> i.date).reversed());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cms/index.php/view/", this::handleView);
        server.createContext("/thumb.php", this::handleThumb);
        server.createContext("/uploads/", this::handleUpload);
        server.setExecutor(executor);
        server.start();
    }

    public static PhotoServer start(int port, String version, File dataDir) throws IOException {
        return new PhotoServer(port, version, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: PhotoServer <port> <version> [data folder]");
            System.exit(2);
        }
        File data = new File(args.length > 2 ? args[2] : "stubs/server/data");
        PhotoServer s = start(Integer.parseInt(args[0]), args[1], data);
        System.out.println("Photo server on http://127.0.0.1:" + s.getPort() + " (version " + args[1] + ")");
    }

    /** Lines: "C|catid|title|title_e|title_j|title_c|description", "I|catid|file|yyyy-MM-dd|caption|caption_j|caption_e". */
    private void load(File list) throws IOException {
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("C")) {
                Category c = new Category();
                c.id = Integer.parseInt(f[1]);
                c.title = f[2];
                c.titleE = f[3];
                c.titleJ = f[4];
                c.titleC = f[5];
                c.description = f[6];
                categories.add(c);
            } else if (f[0].equals("I")) {
                Image i = new Image();
                i.categoryId = Integer.parseInt(f[1]);
                i.file = f[2];
                i.date = LocalDate.parse(f[3]);
                i.caption = f[4];
                i.captionJ = f[5];
                i.captionE = f[6];
                images.add(i);
            }
        }
    }

    private void handleView(HttpExchange ex) throws IOException {
        // Empty parts are dropped: the app asks for "xml_category_all//2/40", which the HTTP client
        // may send with one slash.
        String[] p = Arrays.stream(ex.getRequestURI().getPath().substring("/cms/index.php/view/".length()).split("/"))
                .filter(part -> !part.isEmpty()).toArray(String[]::new);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String xml;
        try {
            switch (p[0]) {
                case "xml_version":
                    xml = "<version><android>" + escape(version) + "</android></version>";
                    break;
                case "xml_category_index":
                    xml = categoryIndex(base);
                    break;
                case "xml_category_all":
                    xml = imagePage(base, i -> true, p[1], p[2]);
                    break;
                case "xml_category_page":
                    int catid = Integer.parseInt(p[1]);
                    if (categories.stream().noneMatch(c -> c.id == catid)) {
                        send(ex, 404, "text/plain", bytes("no category " + catid));
                        return;
                    }
                    xml = imagePage(base, i -> i.categoryId == catid, p[2], p[3]);
                    break;
                case "xml_search_page":
                    String text = p[1].toLowerCase(Locale.ROOT);
                    int type = Integer.parseInt(p[2]);
                    xml = imagePage(base, i -> i.caption(type).toLowerCase(Locale.ROOT).contains(text), p[3], p[4]);
                    break;
                default:
                    send(ex, 404, "text/plain", bytes("unknown request"));
                    return;
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", bytes("bad request: " + e));
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", bytes("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml));
    }

    private String categoryIndex(String base) {
        LocalDate newSince = images.isEmpty() ? LocalDate.MIN : images.get(0).date.minusDays(NEW_DAYS);
        StringBuilder sb = new StringBuilder("<gallery>\n");
        for (Category c : categories) {
            List<Image> own = images.stream().filter(i -> i.categoryId == c.id).collect(Collectors.toList());
            long cntNew = own.stream().filter(i -> i.date.isAfter(newSince)).count();
            // A category is new when even its oldest image is.
            boolean cateNew = !own.isEmpty() && own.get(own.size() - 1).date.isAfter(newSince);
            sb.append("<category>")
                    .append(tag("catid", String.valueOf(c.id)))
                    .append(tag("title", c.title))
                    .append(tag("title_e", c.titleE))
                    .append(tag("title_j", c.titleJ))
                    .append(tag("title_c", c.titleC))
                    .append(tag("description", c.description))
                    .append(tag("imgurl", own.isEmpty() ? "" : thumbnailUrl(base, own.get(0))))
                    .append(tag("cnt_new", String.valueOf(cntNew)))
                    .append(tag("cate_new", cateNew ? "1" : "0"))
                    .append("</category>\n");
        }
        return sb.append("</gallery>").toString();
    }

    /** Page numbers start at 1. */
    private String imagePage(String base, Predicate<Image> filter, String page, String size) {
        int pageIdx = Integer.parseInt(page);
        int pageSize = Integer.parseInt(size);
        if (pageIdx < 1 || pageSize < 1)
            throw new IllegalArgumentException("page " + page + " of size " + size);
        DateTimeFormatter short2 = DateTimeFormatter.ofPattern("MM/dd");
        StringBuilder sb = new StringBuilder("<gallery>\n");
        images.stream().filter(filter).skip((long) (pageIdx - 1) * pageSize).limit(pageSize).forEach(i ->
                sb.append("<image>")
                        .append(tag("large", base + "/uploads/" + i.file))
                        .append(tag("thumbnail", thumbnailUrl(base, i)))
                        .append(tag("caption", i.caption))
                        .append(tag("caption_j", i.captionJ))
                        .append(tag("caption_e", i.captionE))
                        .append(tag("regdate", i.date.toString()))
                        .append(tag("regdate2", i.date.format(short2)))
                        .append("</image>\n"));
        return sb.append("</gallery>").toString();
    }

    private static String thumbnailUrl(String base, Image i) {
        return base + "/thumb.php?w=" + THUMBNAIL_WIDTH + "&zc=1&src=" + base + "/uploads/" + i.file;
    }

    /** GET /thumb.php?w=W&zc=Z&src=URL: the image at URL, which is on this server, scaled to width W. */
    private void handleThumb(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        int at = query == null ? -1 : query.indexOf("src=");
        if (at < 0) {
            send(ex, 400, "text/plain", bytes("no src"));
            return;
        }
        int width;
        File file;
        try {
            width = Integer.parseInt(param(query.substring(0, at), "w"));
            file = upload(URI.create(query.substring(at + 4)).getPath());
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", bytes("bad request: " + e));
            return;
        }
        BufferedImage src = file == null ? null : ImageIO.read(file);
        if (src == null || width < 1) {
            send(ex, 404, "text/plain", bytes("no image"));
            return;
        }
        int height = Math.max(1, src.getHeight() * width / src.getWidth());
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        File file = upload(ex.getRequestURI().getPath());
        if (file == null)
            send(ex, 404, "text/plain", bytes("no image"));
        else
            send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** The file that a path "/uploads/NAME" names, or null. */
    private File upload(String path) {
        if (path == null || !path.startsWith("/uploads/"))
            return null;
        File f = new File(uploads, path.substring("/uploads/".length()));
        return f.isFile() && f.getParentFile().equals(uploads) ? f : null;
    }

    private static String param(String query, String name) {
        for (String kv : query.split("&"))
            if (kv.startsWith(name + "="))
                return kv.substring(name.length() + 1);
        throw new IllegalArgumentException("no " + name);
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
