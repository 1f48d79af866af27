/*
 * Performs one HTTP call on an executor thread and reports the outcome to a CoreEventListener. A
 * byte body is sent as a POST; otherwise an existing file at filePath is streamed as the POST
 * body; otherwise a GET is made, so the body wins when both are set. A finished response, whatever
 * its status, posts event 150 with an HttpResponse, while an exception posts 151 with a
 * CancelMessage. Afterwards a StatRecord with route, duration, status, error text and network type
 * is logged unless the route is event/uploadPVLog.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import fentario.h5.CoreApp;

class HttpRequestTask implements Runnable {
  private long startTime;
  private int requestId = 0;
  private String url = null;
  private byte[] body = null;
  private String filePath = null;
  private CoreEventListener listener = null;
  private Object tag = null;
  
  public HttpRequestTask(int requestId, String url, CoreEventListener listener) {
    this.setup(requestId, url, listener, null);
  }
  
  public HttpRequestTask(int requestId, String url, CoreEventListener listener, Object tag) {
    this.setup(requestId, url, listener, tag);
  }
  
  private void setup(int requestId, String url, CoreEventListener listener, Object tag) {
    this.requestId = requestId;
    this.url = url;
    this.listener = listener;
    this.tag = tag;
  }
  
  private void addHeaders(HttpURLConnection conn) {
    conn.addRequestProperty("x-pk-ua", AppConfigs.getUserAgent());
  }

  /**
   * Strips the query string and the API domain, e.g. domain + "a/b?x=1" becomes "a/b"; a '?' at
   * index 0 is kept because only pos > 0 splits.
   */
  private String toRoutePath(String url) {
    int pos = url.indexOf('?');
    String route = (pos > 0) ? url.substring(0, pos) : url;
    route = route.replace(ServerConfig.getApiDomain(), "");
    return route;
  }
  
  public HttpRequestTask setFilePath(String path) {
    filePath = path;
    return this;
  }
  
  public HttpRequestTask setBody(byte[] body) {
    this.body = body;
    return this;
  }
  
  public void run() {
    startTime = System.currentTimeMillis();
    String logMsg = "";
    // 900 is replaced by the response status, by 901 for a malformed URL or by 902 for any other
    // Exception before it is logged.
    int statusCode = 900;
    int size = 0;
    HttpURLConnection conn = null;
    InputStream in = null;
    
    try {
      URL u = new URL(url);
      conn = (HttpURLConnection)u.openConnection();
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      this.addHeaders(conn);
      
      if (body != null) { // POST
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Length", String.valueOf(body.length));
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      } else if (filePath != null) {
        File file = new File(filePath);
        if (file.exists()) {
          // The file length is cast to int and declared as Content-Length, and the copy below
          // sends no more than that many bytes.
          int len = (int)file.length();
          
          conn.setRequestMethod("POST");
          conn.setDoOutput(true);
          conn.setRequestProperty("Content-Length", String.valueOf(len));
          OutputStream out = conn.getOutputStream();
          FileInputStream fis = null;
          try {
            fis = new FileInputStream(file);
            
            byte[] cache = new byte[2048];
            // Each read asks for at most the bytes still owed, and the loop stops at the declared
            // length or at end of file, so the body never exceeds Content-Length.
            int bytesRead = fis.read(cache, 0, Math.min(len, 2048));
            int totalRead = 0;
            while (bytesRead > -1) {
              out.write(cache, 0, bytesRead);
              totalRead += bytesRead;
              if (totalRead >= len) {
                break;
              }
              bytesRead = fis.read(cache, 0, Math.min(len - totalRead, 2048));
            }
          } catch (IOException e) {
            // A copy error is only printed; the streams still close and the task goes on to read
            // the response.
            e.printStackTrace();
          } finally {
            if (fis != null)
              fis.close();
            out.close();
          }          
        } else {
          // A file path that does not exist falls back to a GET with no body.
          conn.setRequestMethod("GET"); // Default is GET
          conn.setDoOutput(false);
        }
      } else {
        conn.setRequestMethod("GET"); // Default is GET
        conn.setDoOutput(false);
      }
      
      // a non-zero "x-pk-ret" header overrides the HTTP response code
      int ret = conn.getHeaderFieldInt("x-pk-ret", 0);
      statusCode = ((ret != 0) ? ret : conn.getResponseCode());
      // A status outside 200 to 299, including one taken from the header, gives no stream and size
      // 0; codes 800, 801 and 802 also force a token refresh.
      if (2 != statusCode / 100) {
        if (statusCode == 800 || statusCode == 801 || statusCode == 802) {
          RequestManager.requestToken(true);
        }
        Logger2.logDebug("[HttpRequest]", "return abnormal status code - " + statusCode);
        size = 0;
      } else {
        in = conn.getInputStream();
        // getContentLength may be -1 when the length is unknown, and HttpResponse then reads to
        // the end of the stream.
        size = conn.getContentLength();
      }
      // The listener receives the open stream and must read it inside onEvent, because the finally
      // block closes it and disconnects right after.
      if (this.listener != null)
        this.listener.onEvent(150, 0, 0, new HttpResponse(requestId, url, statusCode, size, in, tag));
    } catch (MalformedURLException e) {
      statusCode = 901;
      e.printStackTrace();
      if (this.listener != null)
        this.listener.onEvent(151, 0, 0, new CancelMessage(requestId, url, e, tag));
    } catch (Exception e) {
      statusCode = 902;
      e.printStackTrace();
      logMsg = null != e ? e.toString() : "";
      if (this.listener != null)
        this.listener.onEvent(151, 0, 0, new CancelMessage(requestId, url, e, tag));
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (conn != null)
        conn.disconnect();
      
      // logging
      String dataFlow = "-1";
      NetworkMonitor.NetworkType type = CoreApp.getInstance().getNetworkMonitor().getNetworkType(); 
      // From here startTime holds the elapsed milliseconds of the call.
      startTime = System.currentTimeMillis() - startTime;
      // 2G, 3G and Wi-Fi log as "2", "3" and "0"; any other network type logs "-1".
      switch (type) {
        case _2G:
          dataFlow = "2";
          break;
        case _3G:
          dataFlow = "3";
          break;
        case WIFI:
          dataFlow = "0";
          break;
        default:
          break;
      }
      
      String uploadUrl = url;
      int pos = uploadUrl.indexOf("?");
      uploadUrl = (pos > 0) ? uploadUrl.substring(0, pos) : uploadUrl;
      uploadUrl = uploadUrl.replace(ServerConfig.getApiDomain(), "");
      if (!"event/uploadPVLog".equals(uploadUrl)) {
        StatRecord logRecord = new StatRecord(39).putString("a", toRoutePath(uploadUrl)).putLong("d", startTime).putInt("r", statusCode).putString("e", null == logMsg ? "" : logMsg).putString("n", dataFlow);
        StatLogs.logNonLogin(logRecord);
      }
    }
    // Clearing body and listener at the end lets them be released once the task has run.
    this.body = null;
    this.listener = null;
  }
}
