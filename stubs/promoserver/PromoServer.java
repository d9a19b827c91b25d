// Stands in for the maker's promo server (the more-apps list, shareads.txt) and the store's app pages
// (play.google.com/store/apps/details and their icons), served from a data folder: one subfolder per
// package with name.txt and icon.png. HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with server.p12
// (beside the data folder, password "changeit"). The hosts file and truststore.p12 beside it point clients here.
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PromoServer {
    static final String LIST = "/wp-content/uploads/apps/shareads.txt", PAGE = "/store/apps/details", ICON = "/icon/";
    final File appsDir;
    HttpServer http;
    HttpsServer https;

    PromoServer(File appsDir) {
        this.appsDir = appsDir.getAbsoluteFile();
    }

    public static PromoServer start(File appsDir) throws Exception {
        PromoServer s = new PromoServer(appsDir);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(s.appsDir.getParentFile(), "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http.createContext("/", s::handle);
        s.https.createContext("/", s::handle);
        s.http.start();
        s.https.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String[] apps = appsDir.list((d, n) -> new File(d, n).isDirectory());
        Arrays.sort(apps);
        if (path.equals(LIST)) {
            send(ex, 200, "text/plain", (String.join("\n", apps) + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(PAGE) && query != null && query.startsWith("id=") && known(apps, id(query))) {
            String pkg = id(query);
            String name = new String(Files.readAllBytes(new File(appsDir, pkg + "/name.txt").toPath()), StandardCharsets.UTF_8).trim();
            String html = "<html><body><div class=\"details-info\"><div class=\"document-title\">" + name
                    + "</div><img class=\"cover-image\" src=\"" + ICON + pkg + ".png\"></div></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(ICON) && path.endsWith(".png") && known(apps, path.substring(6, path.length() - 4))) {
            File icon = new File(appsDir, path.substring(6, path.length() - 4) + "/icon.png");
            send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String id(String query) {
        return URLDecoder.decode(query.substring(3).split("&")[0], StandardCharsets.UTF_8);
    }

    // Only a subfolder of appsDir is an app.
    static boolean known(String[] apps, String pkg) {
        return Arrays.asList(apps).contains(pkg);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/promoserver/apps");
        start(dir);
        System.out.println("PromoServer: http://127.0.0.1:80 and https://127.0.0.1:443 serving " + dir.getAbsolutePath());
    }
}
