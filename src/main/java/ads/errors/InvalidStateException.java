package ads.errors;

/**
 * An exception thrown when SDK is in an invalid state and trying to continue would lead to undefined behaviour.
 */
public class InvalidStateException extends SdkException {
  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public InvalidStateException(String message) {
    // Takes only a message; the cause stays unset, so getCause returns null here.
    super(message);
  }
}
