// Stand-in for the map tile server: answers GET /{z}/{x}/{y}.png on 127.0.0.1 with a small PNG in
// one colour made from z/x/y, and 404 for a tile outside the scheme.
// By hand: java stubs/de/mirorix/stubs/TileServer.java 8080
package de.mirorix.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TileServer {
  private static final Pattern TILE = Pattern.compile("/(\\d{1,2})/(\\d{1,9})/(\\d{1,9})\\.png");

  /** Starts the server on 127.0.0.1 at the port; 0 takes a free one. */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
      byte[] body = null;
      if (m.matches()) {
        int z = Integer.parseInt(m.group(1));
        int x = Integer.parseInt(m.group(2));
        int y = Integer.parseInt(m.group(3));
        if (z <= 30 && x < 1 << z && y < 1 << z) {
          body = png(z, x, y);
        }
      }
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
    return server;
  }

  /** The tile as served: an 8x8 PNG whose colour derives from z, x and y. */
  public static byte[] png(int z, int x, int y) throws IOException {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    int[] pixels = new int[64];
    Arrays.fill(pixels, (z * 0x0b0000 + x * 0x0700 + y * 0x0d) & 0xffffff);
    image.setRGB(0, 0, 8, 8, pixels, 0, 8);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("Tile server on http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png");
  }
}
