/*
 * Tests the bridge's upload and download calls against a loopback HttpServer on a free port. The
 * server records the upload's Content-Type and body, and serves one fixed JSON file. The test
 * checks the paths sent back in the callback events. It also checks that a 404 download and an
 * empty upload path send no event, and that the empty path only shows a toast.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Upload and download through httpClient against a loopback HTTP server. */
public class TransferTest extends AppTestBase {
    private HttpServer server;
    /**
     * volatile because the upload handler writes it on the server's thread and the test thread
     * reads it.
     */
    private volatile String uploaded;

    @After
    public void stopServer() {
        // Null when the test failed before the server was created.
        if (server != null) server.stop(0);
    }

    @Test
    public void uploadAndDownloadSendThePath() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            // Stores the content type and body together, one line apart, so the assertions can
            // check both in one string.
            uploaded = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(readAll(ex.getRequestBody()), "UTF-8");
            // A length of -1 tells HttpServer that the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/files/level2.json", ex -> {
            byte[] body = "{\"level\":2}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        File voice = new File(activity.getFilesDir(), "voice.mp3");
        Files.write(voice.toPath(), "ID3-voice-bytes".getBytes("UTF-8"));
        AppActivity.uploadFile(base + "/up", voice.getPath(), "onUploaded");
        // The event payload is the local file path, not a server reply, so waiting for it also
        // waits for the upload to finish.
        assertEquals(voice.getPath(), event("onUploaded"));
        assertTrue(uploaded.startsWith("multipart/form-data; boundary="));
        // The multipart part must carry the file name and the raw file bytes between the blank
        // line after its headers and the closing CRLF.
        assertTrue(uploaded.contains("filename=\"voice.mp3\"") && uploaded.contains("\r\n\r\nID3-voice-bytes\r\n"));

        File dir = new File(activity.getFilesDir(), "dl");
        AppActivity.downLoadFile(base + "/files/level2.json", dir.getPath(), "level2.json", "onDownloaded");
        String path = event("onDownloaded");
        // The saved file sits at the given directory and name, and that path is the payload.
        assertEquals(new File(dir, "level2.json").getPath(), path);
        assertEquals("{\"level\":2}", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

        // A failed download (404) sends nothing; an empty upload path only shows a toast.
        AppActivity.downLoadFile(base + "/files/none", dir.getPath(), "none", "onMissing");
        AppActivity.uploadFile(base + "/up", "", "onEmpty");
        // The toast is shown on the main looper, so idling here comes before reading it.
        idle();
        assertEquals("正在上传", ShadowToast.getTextOfLatestToast());
        // Gives the 404 download and the empty upload time to finish, so the missing events below
        // are not just late.
        Thread.sleep(300);
        idle();
        assertFalse(Cocos2dxJavascriptJavaBridge.evaluated.toString().contains("onMissing"));
        assertFalse(Cocos2dxJavascriptJavaBridge.evaluated.toString().contains("onEmpty"));
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // InputStream.transferTo copies until end of stream, so the whole request body is read.
        in.transferTo(out);
        return out.toByteArray();
    }
}
