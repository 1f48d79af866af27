/*
 * Carries one HTTP result from HttpRequestTask to its listener: request id, status code, content
 * length, the response stream (null for statuses outside 2xx) and the caller's tag. readBody
 * drains the stream into a byte array and returns null when there is no stream, when the stream
 * ends before the expected length, when an unknown-length body is empty, or on IOException.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpResponse {
  private int requestId = 0;
  
  private String url = null;
  
  private int statusCode = 404;
  
  private int expectedLength = 0;
  
  private InputStream stream = null;

  private Object tag = null;
  
  HttpResponse(int requestId, String url, int statusCode, int length, InputStream stream, Object tag) {
    this.requestId = requestId;
    this.url = url;
    this.statusCode = statusCode;
    this.expectedLength = length;
    this.stream = stream;
    this.tag = tag;
  }

  public int getRequestId() {
    return this.requestId;
  }
  
  public int getStatusCode() {
    return this.statusCode;
  }
  
  public byte[] readBody() {
    byte[] bs = null;

    if (this.stream != null) {
      ByteArrayOutputStream baos = null;
      BufferedInputStream bis = null;
      try {
        bis = new BufferedInputStream(this.stream);
        // A known length reads exactly expectedLength bytes; a length of 0 or -1 takes the
        // read-to-end branch below.
        if (this.expectedLength > 0) {
          byte[] chunk = new byte[2048];
          baos = new ByteArrayOutputStream(Math.min(this.expectedLength, chunk.length));

          int available = 0;
          // When nothing is buffered yet, this asks for 0 bytes and gets 0 back, leaving the
          // waiting to the loop below.
          int bytesRead = bis.read(chunk, 0, Math.min(Math.min(bis.available(), 2048), this.expectedLength));
          if (bytesRead < 0) {
            return bs;
          } else {
            baos.write(chunk, 0, bytesRead);
            available = bytesRead;
          }

          // Example: for expectedLength 5000, reads of up to 2048 bytes, such as 2048, 2048 and
          // 904, each capped by what is available, continue until 5000 bytes are held.
          while (available < this.expectedLength) {
            int request = Math.min(this.expectedLength - available, 2048);
            // While nothing is buffered it reads one byte, which waits for data or the end of the
            // stream.
            if (bis.available() == 0) {
              request = 1;
            }
            else if (bis.available() < request)
              request = bis.available();
            int received = bis.read(chunk, 0, request);
            if (received < 0)
              return bs;
            baos.write(chunk, 0, received);
            available += received;
          }
          bs = baos.toByteArray();

        } else {
          byte[] buf = new byte[2048];
          baos = new ByteArrayOutputStream();
          int bytesRead;
          bytesRead = bis.read(buf, 0, buf.length);
          if (bytesRead >= 0) {
            while (bytesRead >= 0) {
              if (bytesRead > 0)
                baos.write(buf, 0, bytesRead);
              bytesRead = bis.read(buf, 0, buf.length);
            }

            bs = baos.toByteArray();
            return bs;
          } else {
            if (baos == null) {
              return bs;
            }
            baos.close();
            baos = null;
          }
        } 
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (baos != null) {
          try {
            baos.close();
          } catch (IOException e) {
          }
        }
      }
    } 
    return bs;
  }
}
