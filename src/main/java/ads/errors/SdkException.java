package ads.errors;

/**
 * Generic exception class for SDK specific exceptions.
 */
public class SdkException extends Exception {
  /**
   * Constructs a new instance of this class with given message and cause.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   * @param cause The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
   *              indicates that the cause is nonexistent or unknown.)
   */
  public SdkException(String message, Throwable cause) {
    // This is a checked exception, so callers must catch or declare it. Catching SdkException also
    // catches every subclass in this package.
    super(message, cause);
  }

  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public SdkException(String message) {
    super(message);
  }
}
