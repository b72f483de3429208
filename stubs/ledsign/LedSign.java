/*
 * Stand-in for the LED sign, a device that can't be had here: a TCP server on 127.0.0.1 that takes
 * the app's connections and prints every byte it receives in hex. The tests start it in-process
 * and read what it received. Run alone: java stubs/ledsign/LedSign.java [port]   (default 8899)
 */
package ledsign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LedSign implements AutoCloseable {
    private final ServerSocket server = new ServerSocket();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public LedSign(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        new Thread(this::accept, "led-sign").start();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                new Thread(() -> read(client), "led-sign-client").start();
            }
        } catch (IOException closed) {
            // the sign was switched off
        }
    }

    private void read(Socket client) {
        try (InputStream in = client.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                StringBuilder hex = new StringBuilder("sign <-");
                for (int i = 0; i < n; i++) hex.append(String.format(" %02X", buffer[i]));
                System.out.println(hex);
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
            }
        } catch (IOException closed) {
            // the app or the sign closed the connection
        }
    }

    /** Every byte received so far, over all connections, in order of arrival. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public void clear() {
        synchronized (received) {
            received.reset();
        }
    }

    /** Switches the sign off: no more connections, and the open ones are dropped. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        new LedSign(port);
        System.out.println("LED sign stand-in listening on 127.0.0.1:" + port);
    }
}
