/*
 * Stub server (see StubServer): the files the app downloads. A path is looked up in stubs/files/<host>/<path>,
 * then stubs/files/<path>, then by its name in src/main/assets (the ini files the app also ships). An image
 * that is not there is a plain placeholder: one solid rectangle whose colour comes from its name. Test call
 * /stub/fail?path=<path>[&on=0]: that path answers 404 (a server that fails the file) until turned off again.
 */
package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class Files {
    static final java.util.Set<String> FAILING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static void register() {
        StubServer.route("", "/", Files::serve);
        StubServer.route("", "/stub/fail", ex -> {
            if (ex.param("on", "1").equals("0")) FAILING.remove(ex.param("path"));
            else FAILING.add(ex.param("path"));
            ex.text("ok");
        });
    }

    /** The file for host and path, or null. */
    public static File find(String host, String path) {
        String p = URLDecoder.decode(path, StandardCharsets.UTF_8).replace("..", "");
        for (File f : new File[] {new File("stubs/files/" + host + p), new File("stubs/files" + p),
                new File("src/main/assets/" + new File(p).getName())}) {
            if (f.isFile()) return f;
        }
        return null;
    }

    static void serve(Exchange ex) throws Exception {
        File f = find(ex.host, ex.path);
        String name = ex.path.toLowerCase();
        if (FAILING.contains(ex.path)) {
            ex.notFound();
        } else if (f != null) {
            ex.send(200, type(name), java.nio.file.Files.readAllBytes(f.toPath()));
        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            ex.send(200, "image/png", placeholder(ex.path, 200, 120));
        } else {
            ex.notFound();
        }
    }

    static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/plain; charset=utf-8";
    }

    /** A solid PNG of the given size, coloured by name. */
    public static byte[] placeholder(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
