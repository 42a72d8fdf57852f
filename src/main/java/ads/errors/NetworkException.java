package ads.errors;

/**
 * A custom exception to signal network or server failures.
 */
public class NetworkException extends SdkException {
  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public NetworkException(String message) {
    // Takes only a message; any underlying I/O error is not kept as the cause.
    super(message);
  }
}
