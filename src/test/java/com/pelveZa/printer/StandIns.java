/*
 * Holds shared test fixtures: a separate server process launched once per run and fed by files in
 * a temporary data folder, a loopback printer socket that records bytes, waitFor, which runs the
 * Robolectric main looper while polling a condition, and helpers that seed a saved login or a
 * local template. server() must be called before tests write store data, and Printer.connect()
 * relies on the application's printerBinder, so it idles the looper first.
 */
package com.pelveZa.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import application.MyApplication;
import callback.PrintCallback;
import config.AppConfig;
import model.LabelSettings;
import printer.portselect.PortSelectFragment;
import utils.FileUtils;
import utils.SavedAccountStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixtures: the server stand-in (stubs/server) on the port that the tests' settings name
 * (pom.xml: printer.server and printer.oss), a printer on 127.0.0.1 that keeps what it is sent, the
 * wait for work on other threads, and the saved state several tests start from.
 */
public final class StandIns {

    /** 18080 unless printer.server names another port (e.g. mvn test -Dprinter.server=http://127.0.0.1:18181). */
    public static final int SERVER_PORT = java.net.URI.create(System.getProperty("printer.server", "http://127.0.0.1:18080")).getPort();
    /**
     * The launched process, kept so a dead one is started again and the live one destroyed at JVM
     * exit.
     */
    private static Process server;
    /**
     * Null until the server answers with this run's token; later calls return it without starting
     * anything.
     */
    private static File serverData;

    private StandIns() {
    }

    /**
     * Starts the server stand-in once for the test run; returns its data folder. Waits until the
     * port answers with this run's server (another run's stand-in may hold the port for a while).
     */
    public static synchronized File server() throws Exception {
        if (serverData == null) {
            // A fresh folder per run; the token written into it is what tells this run's server
            // apart from any other on the same port.
            File data = Files.createTempDirectory("server-data").toFile();
            String token = String.valueOf(System.nanoTime()), idPath = "AppUpdate/json/stand-in-id.txt";
            new File(data, idPath).getParentFile().mkdirs();
            Files.write(new File(data, idPath).toPath(), token.getBytes(StandardCharsets.UTF_8));
            // Each pass asks the port for the token file; null (no answer) or another run's token
            // keeps looping, 100 ms apart, for about 1200 passes, some two minutes.
            for (int i = 0; !token.equals(get(idPath)); i++) {
                if (i > 1200) throw new IOException("the server stand-in did not start");
                // A process is started only when none is alive, so while an older server still
                // holds the port this loop waits rather than starting more.
                if (server == null || !server.isAlive()) {
                    // Runs the server source file with this JVM's java launcher, passing the port
                    // and data folder, and appends its output to target/server-standin.log.
                    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                            "stubs/server/ServerStandIn.java", String.valueOf(SERVER_PORT), data.getPath()).redirectErrorStream(true)
                            .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server-standin.log"))).start();
                }
                Thread.sleep(100);
            }
            Process started = server;
            // Destroys the process when the test JVM exits, since the server is shared by every
            // test class in the run.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            serverData = data;
        }
        return serverData;
    }

    /** Runs the main looper until done holds (work on other threads shows there); fails after 60 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms; each pass first checks the 60 s deadline, then idles the main looper
        // so results posted from other threads reach the views.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A remembered login of user (userType "0" or "1") that the app restores when it starts. */
    public static void saveLogin(String user, String userType) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the account with password pw, then writes settings marked as logged in.
        SavedAccountStore.saveAccount(app, user, "pw", userType);
        LabelSettings settings = new LabelSettings();
        settings.setLoggedIn(true);
        FileUtils.saveSettings(app, settings.toString());
    }

    /** A saved local template (an empty label of that name), where the template pages list them. */
    public static File putLocal(String name) throws IOException {
        // Writes the same empty current-format label the template tests use, under the app root's
        // labelmaker/local/template folder, named by the lowercased name.
        File f = new File(AppConfig.rootPath + "/labelmaker/local/template/" + name.toLowerCase());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("{\"labelVersion\":\"23\",\"labelName\":\"" + name + "\",\"filename\":\"" + name.toLowerCase()
                + "\",\"thumbnail\":\"\",\"controllerArray\":[]}").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String get(String path) {
        try {
            // Short timeouts keep each poll in server() brief; any I/O failure, a refused
            // connection or an HTTP error included, returns null.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER_PORT + "/" + path).openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException notYet) {
            return null;
        }
    }

    /** A printer on 127.0.0.1 that records every byte it receives, from one client after another. */
    public static final class Printer implements AutoCloseable {
        private final ServerSocket socket;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public Printer() throws IOException {
            // Port 0 takes a free loopback port; the accept loop serves clients one at a time,
            // reading each until it closes.
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            // The accept thread writes while tests read through bytes(), so both
                            // lock received.
                            synchronized (received) {
                                received.write(buffer, 0, n);
                            }
                        }
                    } catch (IOException closed) {
                        // the next client, or the end of the test
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        /** Connects the app's printer binder here and marks the port connected, as the connection screen does. */
        public Printer connect() throws Exception {
            // result[1] marks that a callback came, result[0] that it was a success.
            boolean[] result = new boolean[2];
            shadowOf(Looper.getMainLooper()).idle(); // the app's service binding hands out this run's binder
            MyApplication.printerBinder.connectNet("127.0.0.1", port(), new PrintCallback() {
                public void onSuccess() {
                    result[0] = result[1] = true;
                }

                public void onFailure() {
                    result[1] = true;
                }
            });
            // Waits up to 500 passes of 10 ms, about 5 s, idling the looper so callbacks posted
            // there run.
            for (int i = 0; !result[1] && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!result[0]) throw new IOException("printer not connected");
            // Sets the static flag the app checks before printing, as the connection screen would
            // after a success.
            PortSelectFragment.connected = true;
            return this;
        }

        /** What was received once it ends with end (or after 5 s), running the main looper meanwhile. */
        public String await(String end) throws InterruptedException {
            // Returns what arrived even if end never came, so callers assert on the text.
            for (int i = 0; !text().endsWith(end) && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return text();
        }

        public int port() {
            return socket.getLocalPort();
        }

        public byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        /** What was received, read as GBK text (TSPL's text is GBK). */
        public String text() {
            return new String(bytes(), Charset.forName("GBK"));
        }

        @Override
        public void close() throws IOException {
            // Closing the socket ends the accept loop: accept throws and isClosed becomes true.
            socket.close();
        }
    }
}
