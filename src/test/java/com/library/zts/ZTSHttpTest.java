/*
 * ZTSHttp.httpGet runs against a local JDK HttpServer, and the tests check the ResponsePack it
 * delivers. Every path gets status 200: "/ok" gets a JSON object, "/empty" an empty body, and any
 * other path an HTML fragment. The get helper clears the last captured pack and starts the
 * request. It then sleeps and drains the main looper in turn until the callback has stored its
 * pack and the thread it ran on.
 */
package com.library.zts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ZTSHttp brings the server's JSON as a ResponsePack to the UI thread, or its error code. */
@RunWith(RobolectricTestRunner.class)
public class ZTSHttpTest {
  private HttpServer server;
  private String base;
  private ZTSHttp.ResponsePack got;
  private Thread gotOn;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, and base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      // "/bad" falls through to "<html>", which the client cannot parse as JSON.
      byte[] body = (path.equals("/ok") ? "{\"result\":\"OK\",\"resultData\":\"cats\"}" : path.equals("/empty") ? "" : "<html>")
          .getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private ZTSHttp.ResponsePack get(String path) throws InterruptedException {
    got = null;
    new ZTSHttp.httpGet(RuntimeEnvironment.getApplication(), base + path, rp -> {
      got = rp;
      gotOn = Thread.currentThread();
    }).execute("q");
    // The loop runs at most 500 rounds of 10 ms, about five seconds. Each round idles the main
    // looper so that a callback posted to the UI thread can run under Robolectric.
    for (int i = 0; i < 500 && got == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // If the callback never fires, got stays null and the test fails with "no answer".
    assertNotNull("no answer", got);
    return got;
  }

  @Test
  public void jsonArrivesAsResponsePackOnTheUiThread() throws Exception {
    ZTSHttp.ResponsePack rp = get("/ok");
    assertEquals(ZTSHttp.ResponsePack.OK, rp.resultInternal);
    assertEquals("OK", rp.result);
    assertEquals("cats", rp.resultData);
    // The callback must have run on the main looper's thread.
    assertSame(Looper.getMainLooper().getThread(), gotOn);
  }

  @Test
  public void badOrEmptyJsonAndNoNetGiveTheirErrorCodes() throws Exception {
    assertEquals(ZTSHttp.ResponsePack.ERR_JSON, get("/bad").resultInternal);
    assertEquals(ZTSHttp.ResponsePack.ERR_JSON, get("/empty").resultInternal);
    Context c = RuntimeEnvironment.getApplication();
    // With no active network info, the next request returns ERR_NO_NET even though the server
    // still answers "/ok".
    shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals(ZTSHttp.ResponsePack.ERR_NO_NET, get("/ok").resultInternal);
  }
}
