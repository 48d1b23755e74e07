package com.nordanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's download server, which is not part of this code: serves the files of a
 * folder over HTTP on a free loopback port. "Range: bytes=N-" gets the file from byte N on, so
 * that a download resumes. The body goes out in 1 KB chunks with a pause before each, so that a
 * download can be watched and stopped.
 */
public class DownloadServer
{
  public static final int CHUNK_SIZE = 1024;

  private final HttpServer m_server;

  public DownloadServer(final File folder, final int chunkDelayMs) throws IOException
  {
    m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    m_server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws IOException
      {
        serve(new File(folder, new File(exchange.getRequestURI().getPath()).getName()), chunkDelayMs, exchange);
      }
    });
    m_server.setExecutor(Executors.newCachedThreadPool());
    m_server.start();
  }

  public String getUrl()
  {
    return "http://" + m_server.getAddress().getHostString() + ":" + m_server.getAddress().getPort() + "/";
  }

  public void stop()
  {
    m_server.stop(0);
  }

  private static void serve(File file, int chunkDelayMs, HttpExchange exchange) throws IOException
  {
    try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody())
    {
      String range = exchange.getRequestHeaders().getFirst("Range");
      long from = (null == range) ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
      if (from >= file.length())
      {
        exchange.sendResponseHeaders(416, -1);
        return;
      }
      if (null != range)
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
      exchange.sendResponseHeaders((null == range) ? 200 : 206, file.length() - from);

      in.skip(from);
      byte[] chunk = new byte[CHUNK_SIZE];
      for (int n; -1 != (n = in.read(chunk)); )
      {
        Thread.sleep(chunkDelayMs);
        out.write(chunk, 0, n);
        out.flush();
      }
    }
    catch (IOException | InterruptedException e)
    {
      // a missing file; a client that went away gets nothing more
      if (-1 == exchange.getResponseCode())
        exchange.sendResponseHeaders(404, -1);
    }
    finally
    {
      exchange.close();
    }
  }
}
