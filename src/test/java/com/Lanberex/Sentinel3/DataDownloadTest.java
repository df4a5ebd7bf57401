/*
 * Tests the datapack downloader against a local HttpServer. The JVM's http.proxyHost and
 * http.proxyPort send all plain HTTP to that server, whatever host the app's URLs name. Each
 * request is logged as method, path and body. core.zip is answered in two 1024-byte halves, with
 * the second held on the mRelease latch, so progress can be seen at 50 percent. Every other path
 * gets 1000 bytes, and mStatus sets the status code. stopServer releases the latch before
 * stopping, so a handler still waiting ends.
 */
package com.Lanberex.Sentinel3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Datapacks from downloaddata.xml: Core (core.zip, 2048 bytes, required) and Extras (extras.zip,
 * 1024 bytes). Downloads go to the app's server through the JVM's proxy setting, which points at a
 * local server here.
 */
public class DataDownloadTest extends AppTestBase {

    private HttpServer mServer;
    /**
     * Written by the server's handler thread under its own lock; tests read it only after
     * waitUntil has seen the effect.
     */
    private final List<String> mRequests = new ArrayList<>();
    /**
     * A one-shot gate for the second half of core.zip, opened by a test or by stopServer.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    /**
     * Volatile because the test thread sets it while the server's handler thread reads it.
     */
    private volatile int mStatus = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the proxy setting and the comms URL then
        // read back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The body is read fully before answering, so POST packets are logged whole.
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (mRequests) {
                mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + new String(body, StandardCharsets.UTF_8));
            }
            // core.zip comes whole once the test releases its second half; anything else is 1000 bytes.
            boolean core = exchange.getRequestURI().getPath().endsWith("core.zip");
            // The declared length is 2048 for core.zip even though only 1024 bytes go out before
            // the wait, so the client sees 1024 of 2048, that is 50 percent.
            exchange.sendResponseHeaders(mStatus, core ? 2048 : 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[core ? 1024 : 1000]);
            // The flush pushes the first half out before the handler blocks.
            out.flush();
            if (core) {
                try {
                    mRelease.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the second half is still written.
                    Thread.currentThread().interrupt();
                }
                out.write(new byte[1024]);
            }
            out.close();
        });
        mServer.start();
        // A proxied request carries the full URL, but getPath still gives only the path, so the
        // log reads "/s3/core.zip".
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        File dataDir = app().getExternalFilesDir(null);
        // Registers free blocks for the external files directory, where packs are written.
        ShadowStatFs.registerStats(dataDir, 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        mRelease.countDown();
        mServer.stop(0);
        // Cleared so later tests do not send HTTP to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void catalogueComesFromTheDatapackList() {
        // Two packs from the list, with ids 0 and 1 in list order.
        assertEquals(2, engine().OnDDLGetNumRegisteredPacks());
        assertEquals(1, engine().OnDDLGetDatapackID("Extras"));
        assertEquals(-1, engine().OnDDLGetDatapackID("Missing"));
        assertEquals("Core", engine().OnDDLGetDatapackName(0));
        assertEquals("core.zip", engine().OnDDLGetDatapackFileName(0));
        assertEquals(2048, engine().OnDDLGetDatapackFileSize(0));
        assertTrue(engine().OnDDLGetDatapackIsRequired(0));
        assertFalse(engine().OnDDLGetDatapackIsRequired(1));
        assertEquals("Extra levels", engine().OnDDLGetDatapackDescription(1));
        assertFalse(engine().OnDDLGetDatapackIsInstalled(0));
        assertFalse(engine().OnDDLIsRequiredDataInstalled());

        // Ids below the range (-1), one past the end (2) and far beyond it (8) all give the empty
        // answers: "", 0, false and 0.0.
        for (int id : new int[] { -1, 2, 8 }) {
            assertEquals("", engine().OnDDLGetDatapackName(id));
            assertEquals("", engine().OnDDLGetDatapackFileName(id));
            assertEquals("", engine().OnDDLGetDatapackDescription(id));
            assertEquals(0, engine().OnDDLGetDatapackFileSize(id));
            assertFalse(engine().OnDDLGetDatapackIsRequired(id));
            assertFalse(engine().OnDDLGetDatapackIsInstalled(id));
            assertEquals(0.0f, engine().OnDDLGetPackDownloadProgress(id), 0);
        }
    }

    @Test
    public void downloadInstallsAWholePackAndDeleteRemovesIt() throws Exception {
        engine().OnDDLStartPackDownload(0);
        // The server holds the second half back: progress shows the first.
        waitUntil(() -> engine().OnDDLGetPackDownloadProgress(0) == 50.0f);
        assertFalse(engine().OnDDLGetDatapackIsInstalled(0));

        mRelease.countDown();
        waitUntil(() -> engine().OnDDLGetDatapackIsInstalled(0));
        // A GET with an empty body, hence the trailing space after the path.
        assertEquals("GET /s3/core.zip ", mRequests.get(0));
        assertEquals(100.0f, engine().OnDDLGetPackDownloadProgress(0), 0);
        assertTrue(engine().OnDDLIsRequiredDataInstalled());

        // Deleting removes the file and resets progress to 0.
        engine().OnDDLDeleteDatapack(0);
        assertFalse(engine().OnDDLGetDatapackIsInstalled(0));
        assertEquals(0.0f, engine().OnDDLGetPackDownloadProgress(0), 0);
        assertFalse(new File(app().getExternalFilesDir(null), "core.zip").exists());
    }

    @Test
    public void aPackOfAnotherSizeOrNoServerInstallsNothing() throws Exception {
        // The server sends 1000 bytes for the 1024 of the list.
        engine().OnDDLStartPackDownload(1);
        waitUntil(() -> engine().OnDDLGetPackDownloadProgress(1) == 0.0f);
        // Only one request was made for the mismatched pack.
        assertEquals(1, mRequests.size());
        assertFalse(engine().OnDDLGetDatapackIsInstalled(1));
        assertFalse(new File(app().getExternalFilesDir(null), "extras.zip").exists());

        // With the server stopped the connection fails, and progress stays at 0 with nothing
        // installed.
        mServer.stop(0);
        engine().OnDDLStartPackDownload(0);
        waitUntil(() -> engine().OnDDLGetPackDownloadProgress(0) == 0.0f);
        assertFalse(engine().OnDDLGetDatapackIsInstalled(0));
    }

    @Test
    public void aServerErrorLeavesTheInstalledPackAsItWas() throws Exception {
        File core = new File(app().getExternalFilesDir(null), "core.zip");
        // A whole 2048-byte core.zip is already in place.
        Files.write(core.toPath(), new byte[2048]);
        mStatus = 404;
        engine().OnDDLStartPackDownload(0);
        // Progress reads 100 since the pack is still whole, and the 404 answer did not overwrite
        // the file, which stays 2048 bytes.
        waitUntil(() -> engine().OnDDLGetPackDownloadProgress(0) == 100.0f);
        assertEquals(2048, core.length());
    }

    @Test
    public void commsPostSendsThePacketToTheProtocolsUrl() throws Exception {
        mRelease.countDown();
        // This request goes through the same proxy setting, so it reaches the same server.
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/comms";
        engine().OnDDLCommsPost(url, "<Score>10</Score>", "score");
        waitUntil(() -> mRequests.size() == 1);
        // The protocol name is added to the URL's path, giving /comms/score, and the body is
        // wrapped as Packet, Header with PHP set to the protocol, then Body holding the given XML.
        assertEquals("POST /comms/score <Packet><Header><PHP>score</PHP></Header><Body><Score>10</Score></Body></Packet>",
                mRequests.get(0));
    }
}
