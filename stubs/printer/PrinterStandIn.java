// Stand-in for a network label printer: listens on 127.0.0.1 and appends every byte it receives to
// a file, one client after another.
// Run: java stubs/printer/PrinterStandIn.java [port (9100)] [file (target/printed.bin)]
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class PrinterStandIn {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        Path file = Path.of(args.length > 1 ? args[1] : "target/printed.bin");
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("printer listening on 127.0.0.1:" + server.getLocalPort() + ", writing to " + file);
            while (true) {
                try (Socket client = server.accept();
                     InputStream in = client.getInputStream();
                     OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    byte[] buf = new byte[8192];
                    long total = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        out.flush();
                        total += n;
                    }
                    System.out.println(client.getRemoteSocketAddress() + ": " + total + " bytes");
                } catch (java.io.IOException e) {
                    System.out.println("client: " + e);
                }
            }
        }
    }
}
