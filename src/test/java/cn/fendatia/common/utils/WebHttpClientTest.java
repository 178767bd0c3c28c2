/*
 * The server echoes each request back as the method, URI and Cookie header on one line, followed
 * by the body. It answers every request with a sid cookie and a Location header, so each assertion
 * reads back exactly what the client sent.
 */
package cn.fendatia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** WebHttpClient's GET, POST, download and upload against a server on this machine. */
public class WebHttpClientTest {

    @Test
    public void getPostDownloadAndUploadKeepTheCookiesSent() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String request = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Cookie")
                    + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            ex.getResponseHeaders().add("Location", "/next");
            byte[] body = request.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            WebHttpClient client = WebHttpClient.getWebHttpClient();
            // The Cookie header shows as null because no cookie has been set before the first
            // request.
            assertEquals("GET /a?q=1 null", client.doGet(url + "/a", Collections.singletonMap("q", "1")));
            assertEquals("abc", client.getCookie("sid"));
            // getCookies joins the stored cookies as name=value followed by a semicolon and a
            // space.
            assertEquals("sid=abc; ", client.getCookies());
            // getHeadLaction gives the Location header of the last response.
            assertEquals("/next", client.getHeadLaction());

            Map<String, String> headers = Collections.singletonMap("Cookie", client.getCookies());
            // The cookie reaches the server only through the header passed in explicitly. The form
            // value is URL-encoded as UTF-8, so 值 becomes %E5%80%BC.
            assertEquals("POST /b sid=abc;\nname=%E5%80%BC", client.doPost(url + "/b", Collections.singletonMap("name", "值"), headers));

            File file = Files.createTempFile("web", ".txt").toFile();
            file.deleteOnExit();
            // The download also sends no Cookie, even though a sid is stored; the expected null in
            // the echo shows this.
            client.doGetDownLoadFile(url + "/c", null, null, file.getPath());
            assertEquals("GET /c null\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            String upload = client.uploadFile(url + "/d", "file", file.getPath(), Collections.singletonMap("k", "v"), "UTF-8");
            assertTrue(upload.startsWith("POST /d null\n"));
            // The file part carries the file's name and an octet-stream content type, and its
            // content is the text downloaded before.
            assertTrue(upload.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nGET /c null\n"));
            assertTrue(upload.contains("name=\"k\"\r\n\r\nv\r\n"));
            upload = client.uploadFile(url + "/d", "file", file.getPath(), Collections.singletonMap("k", "小店"), "UTF-8");
            // Non-ASCII form fields go into the multipart body as UTF-8 text, not percent-encoded.
            assertTrue(upload.contains("name=\"k\"\r\n\r\n小店\r\n"));
            // Query values are form-encoded: a space becomes +, and & and = are escaped so they
            // cannot split the parameter.
            assertEquals("GET /a?q=a+b%26c%3D%E5%80%BC null", client.doGet(url + "/a", Collections.singletonMap("q", "a b&c=值")));
        } finally {
            server.stop(0);
        }
    }
}
