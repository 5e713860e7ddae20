/*
 * Stand-in for the promo web service that SoapService calls (an ASP.NET .asmx service that can't be
 * had here). A small HTTP server on 127.0.0.1: POST answers the SOAP 1.1 call GetInternalPr with the
 * "@__@"-joined list that CacheManager reads (image URL, then its name, for each image file of the
 * served folder, sorted by name); GET /images/<file> serves those images.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;

    public PromoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The endpoint to give SoapService through the promo.endpoint system property. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Service1.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
            Matcher method = Pattern.compile("<(?:\\w+:)?(\\w+)[^>]*>\\s*<(?:\\w+:)?dataParam").matcher(request);
            if (method.find() && "GetInternalPr".equals(method.group(1))) {
                body = envelope("<GetInternalPrResponse xmlns=\"http://tempuri.org/\"><GetInternalPrResult>"
                        + promoList() + "</GetInternalPrResult></GetInternalPrResponse>");
            } else {
                status = 500;
                body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method</faultstring></soap:Fault>");
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else if (path.startsWith("/images/") && new File(folder, path.substring(8)).isFile()) {
            body = Files.readAllBytes(new File(folder, path.substring(8)).toPath());
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    String promoList() {
        String[] names = folder.list((dir, name) -> name.matches("(?i).*\\.(png|jpe?g|webp)"));
        Arrays.sort(names);
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            if (list.length() > 0) list.append("@__@");
            list.append("http://127.0.0.1:").append(server.getAddress().getPort()).append("/images/").append(name)
                    .append("@__@").append(name.substring(0, name.lastIndexOf('.')));
        }
        return list.toString();
    }

    private static byte[] envelope(String content) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server on a folder of images: java promo.PromoServer FOLDER [PORT]. */
    public static void main(String[] args) throws IOException {
        PromoServer server = new PromoServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.endpoint());
    }
}
