package ads.errors;

/**
 * A custom exception that is thrown when a validation failed.
 */
public class ValidationException extends SdkException {
  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public ValidationException(String message) {
    // Takes only a message; the cause stays unset and getCause returns null.
    super(message);
  }
}
