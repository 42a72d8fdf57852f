package ads.errors;

/**
 * Exceptions that are thrown related to authentication.
 *
 */

public class AuthException extends SdkException {

  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public AuthException(String message) {
    // Takes only a message; the cause stays unset and getCause returns null.
    super(message);
  }
}
