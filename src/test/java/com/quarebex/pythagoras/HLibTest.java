/*
 * Checks HLib's static helpers in a plain JVM: rounding for plain display, scientific notation for
 * very large or small values, and an HTTP GET against a local server made for the test.
 */
package com.quarebex.pythagoras;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class HLibTest {
  @Test
  public void simpleFormatKeepsUpToFourOrNDecimals() {
    // Four decimals by default: pi rounds to 3.1416, and 2.0 loses its zeros and point entirely.
    assertEquals("3.1416", HLib.simpleFormat(Math.PI));
    assertEquals("2", HLib.simpleFormat(2.0));
    assertEquals("3.14", HLib.simpleFormat(Math.PI, 2));
  }

  @Test
  public void scientificFormatWritesVeryLargeAndSmallValuesWithASuperscriptExponent() {
    // 12345678 is 1.2345678 times ten to the seventh, so the mantissa rounds to four decimals and
    // the exponent is written in superscript characters.
    assertEquals("1.2346x10\u2077", HLib.scientificFormat(12345678));
    assertEquals("-1.2346x10\u2077", HLib.scientificFormat(-12345678));
    // 0.0001234 gives mantissa 1.234, since trailing zeros drop, and a negative exponent with a
    // superscript minus.
    assertEquals("1.234x10\u207b\u2074", HLib.scientificFormat(0.0001234));
    assertEquals("-1.234x10\u207b\u2074", HLib.scientificFormat(-0.0001234));
    // Values between these extremes stay plain: 12.00001 rounds to 12, and 0 is written without
    // any exponent.
    assertEquals("12", HLib.scientificFormat(12.00001));
    assertEquals("-12.5", HLib.scientificFormat(-12.5));
    assertEquals("0", HLib.scientificFormat(0));
  }

  @Test
  public void makeWebServiceCallGivesTheBodyOn200AndElseNothing() throws Exception {
    // Port 0 lets the system pick a free port, which is read back before the requests.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = (exchange.getRequestMethod() + "\nbody").getBytes();
      // The handler answers 200 only for /ok and 404 for any other path, with the same body either
      // way.
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      // The body was the method, a newline and "body", so the result joins the lines without the
      // newline.
      assertEquals("GETbody", HLib.makeWebServiceCall(base + "/ok"));
      // A 404 gives the empty string even though a body was sent.
      assertEquals("", HLib.makeWebServiceCall(base + "/missing"));
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
