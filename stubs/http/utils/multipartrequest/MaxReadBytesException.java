/*
 * Stand-in for the multipart form parser library that http.utils.multipartrequest named (not served
 * by any registry): thrown when a posted body is larger than the reader allows. Unchecked, so it
 * passes through the callers that only catch IOException.
 */
package http.utils.multipartrequest;

public class MaxReadBytesException extends RuntimeException {
  public MaxReadBytesException(String message) {
    super(message);
  }
}
