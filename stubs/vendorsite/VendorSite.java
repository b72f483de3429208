/*
 * Stand-in for the vendor's website, which can't be had here: an HTTP server on 127.0.0.1 whose
 * page /col.jsp (GET or POST) lists the files of a folder as table rows, a td of class fileName
 * with the file's name and a td of class fileOperate with one link to the file, and which serves
 * those files under /files/. Run alone: java stubs/vendorsite/VendorSite.java <folder> [port]
 */
package vendorsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VendorSite implements AutoCloseable {
    private final HttpServer server;
    private final File folder;

    /** Port 0 takes a free one. */
    public VendorSite(File folder, int port) throws IOException {
        this.folder = folder.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/col.jsp", this::listPage);
        server.createContext("/files/", this::file);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address of the page that lists the font files. */
    public String pageUrl() {
        return base() + "/col.jsp?id=103";
    }

    private void listPage(HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><table>\n");
        File[] files = folder.listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            String url = base() + "/files/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
            page.append("<tr><td class=\"fileName\">").append(file.getName())
                    .append("</td><td class=\"fileOperate\"><a href=\"").append(url)
                    .append("\">下载</a></td></tr>\n");
        }
        page.append("</table></body></html>\n");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        reply(exchange, 200, page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            reply(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println("vendor site: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        VendorSite site = new VendorSite(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("vendor site stand-in: " + site.pageUrl());
    }
}
