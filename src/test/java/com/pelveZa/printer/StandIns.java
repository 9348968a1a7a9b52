package com.pelveZa.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.os.Looper;

import application.MyApplication;
import callback.PrintCallback;
import printer.portselect.PortSelectFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixtures: the server stand-in (stubs/server) on the port that the tests' settings name
 * (pom.xml: printer.server and printer.oss), and a printer on 127.0.0.1 that keeps what it is sent.
 */
public final class StandIns {

    /** 18080 unless printer.server names another port (e.g. mvn test -Dprinter.server=http://127.0.0.1:18181). */
    public static final int SERVER_PORT = java.net.URI.create(System.getProperty("printer.server", "http://127.0.0.1:18080")).getPort();
    private static Process server;
    private static File serverData;

    private StandIns() {
    }

    /** Starts the server stand-in once for the test run; returns its data folder. */
    public static synchronized File server() throws Exception {
        if (server == null) {
            serverData = Files.createTempDirectory("server-data").toFile();
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/ServerStandIn.java", String.valueOf(SERVER_PORT), serverData.getPath())
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), SERVER_PORT)) {
                    break;
                } catch (IOException notYet) {
                    if (i > 300 || !server.isAlive()) throw notYet;
                    Thread.sleep(100);
                }
            }
        }
        return serverData;
    }

    /** A printer on 127.0.0.1 that records every byte it receives, from one client after another. */
    public static final class Printer implements AutoCloseable {
        private final ServerSocket socket;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public Printer() throws IOException {
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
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
            for (int i = 0; !result[1] && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!result[0]) throw new IOException("printer not connected");
            PortSelectFragment.connected = true;
            return this;
        }

        /** What was received once it ends with end (or after 5 s), running the main looper meanwhile. */
        public String await(String end) throws InterruptedException {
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
            socket.close();
        }
    }

    /**
     * Android's PDF renderer, which has no implementation under Robolectric (use with
     * {@code @Config(shadows = {StandIns.Pdf.class, StandIns.PdfPage.class})}): the pages and their
     * sizes come from the document's MediaBox entries; pages render blank.
     */
    @Implements(PdfRenderer.class)
    public static class Pdf {
        private final List<int[]> sizes = new ArrayList<>();
        @RealObject
        private PdfRenderer document;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String text = new String(new java.io.FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            Matcher m = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*]").matcher(text);
            while (m.find()) {
                sizes.add(new int[]{(int) (Double.parseDouble(m.group(3)) - Double.parseDouble(m.group(1))),
                        (int) (Double.parseDouble(m.group(4)) - Double.parseDouble(m.group(2)))});
            }
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, document), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PdfPage {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer document, int index) {
            size = ((Pdf) Shadow.extract(document)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
