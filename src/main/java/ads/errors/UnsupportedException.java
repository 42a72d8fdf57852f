package ads.errors;

/**
 * An exception thrown if a tried request is not supported.
 */
public class UnsupportedException extends SdkException {
  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public UnsupportedException(String message) {
    // Takes only a message; the cause stays unset and getCause returns null.
    super(message);
  }
}
