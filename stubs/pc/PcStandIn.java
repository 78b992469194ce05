/*
 * Stand-in for the PC program that the phone sends its barcodes to (the real one can't be had
 * here). It listens on this machine, prints the SIM serial and barcode of each line the phone
 * sends, and answers SUCCESS. It prints the link text that the PC program shows as its 2D label.
 * Run: java stubs/pc/PcStandIn.java [port]
 */
package pc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PcStandIn implements Runnable {

  private final ServerSocket server;
  /** The barcodes received, in order, and the SIM serial sent with each. */
  public final List<String> barcodes = new CopyOnWriteArrayList<>();
  public final List<String> serials = new CopyOnWriteArrayList<>();

  public PcStandIn(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  /** The text of the 2D label the PC program shows for the phone to scan. */
  public String label() {
    return "link:127.0.0.1:" + server.getLocalPort();
  }

  public void run() {
    while (true) {
      try (Socket phone = server.accept()) {
        String line = new BufferedReader(new InputStreamReader(phone.getInputStream(),
            StandardCharsets.UTF_8)).readLine();
        String[] fields = line == null ? new String[0] : line.split("\t", 2);
        OutputStream out = phone.getOutputStream();
        if (fields.length < 2) {
          out.write("ERROR: bad line\n".getBytes(StandardCharsets.UTF_8));
          continue;
        }
        System.out.println("serial=" + fields[0] + " barcode=" + fields[1]);
        serials.add(fields[0]);
        barcodes.add(fields[1]);
        out.write("SUCCESS\n".getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
        System.out.println("phone connection failed: " + e.getMessage());
      }
    }
  }

  public static void main(String[] args) throws IOException {
    PcStandIn pc = new PcStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 6688);
    System.out.println("2D label: " + pc.label());
    pc.run();
  }
}
