package leapmotion;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Leap Motion device server that LeapMotionCapture polls (the device and its
 * server can't be had). It listens on this machine and answers each "getframe" with one line: a
 * frame with one right hand, read from a file of hand positions. Each line of the file is
 * "milliseconds x y z" (the palm position in millimetres; '#' starts a comment). A connection plays
 * the file in real time from its first request: the palm lies between the two lines around the
 * elapsed time, and after the last line the frame no longer changes.
 */
public class LeapMotionServer implements Closeable {
    private final List<double[]> positions = new ArrayList<>();
    private final ServerSocket serverSocket;
    private final long startNanos = System.nanoTime();

    public LeapMotionServer(Reader handPositions) throws IOException {
        BufferedReader reader = new BufferedReader(handPositions);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                String[] parts = line.split("\\s+");
                positions.add(new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                        Double.parseDouble(parts[2]), Double.parseDouble(parts[3])});
            }
        }
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "leapmotion-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The "host:port" to give LeapMotionCapture. */
    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                Thread player = new Thread(() -> play(client), "leapmotion-client");
                player.setDaemon(true);
                player.start();
            }
        } catch (IOException closed) {
            // close() ends the server
        }
    }

    private void play(Socket client) {
        try (Socket socket = client) {
            InputStreamReader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder received = new StringBuilder();
            long firstRequest = -1;
            int c;
            while ((c = in.read()) != -1) {
                received.append((char) c);
                if (received.indexOf("getframe") < 0) {
                    continue;
                }
                received.setLength(0);
                long now = System.nanoTime();
                if (firstRequest < 0) {
                    firstRequest = now;
                }
                out.write(frame(firstRequest, (now - firstRequest) / 1e6).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException gone) {
            // the client went away
        }
    }

    /** The frame's timestamp counts microseconds since the server started, like the device's clock. */
    private String frame(long firstRequest, double elapsedMs) {
        double[] last = positions.get(positions.size() - 1);
        double[] palm = last;
        long micros = (firstRequest - startNanos) / 1000 + (long) (Math.min(elapsedMs, last[0]) * 1000);
        if (elapsedMs < last[0]) {
            for (int i = 1; i < positions.size(); i++) {
                double[] a = positions.get(i - 1);
                double[] b = positions.get(i);
                if (elapsedMs < b[0]) {
                    double f = elapsedMs <= a[0] ? 0 : (elapsedMs - a[0]) / (b[0] - a[0]);
                    palm = new double[] {elapsedMs, a[1] + f * (b[1] - a[1]), a[2] + f * (b[2] - a[2]),
                            a[3] + f * (b[3] - a[3])};
                    break;
                }
            }
        }
        return String.format(Locale.ROOT, "{\"is_valid\":true,\"timestamp\":%d,\"hands\":[{\"is_right\":true,"
                + "\"is_left\":false,\"palm_position\":{\"x\":%.2f,\"y\":%.2f,\"z\":%.2f},"
                + "\"direction\":{\"x\":0,\"y\":0,\"z\":-1},\"fingers\":[]}]}\n", micros, palm[1], palm[2], palm[3]);
    }
}
