package ads.errors;

import response.AdResponse;

/**
 * Exceptions that denote a specific SDK error.
 */
public class ErrorDetailException extends SdkException {
  /**
   * Set by every constructor. It defaults to ERROR when no type is given, but stays null if null
   * is passed explicitly.
   */
  private final ErrorType errorType;
  /**
   * Not final: null unless supplied by the four-argument constructor or set later through
   * setResult.
   */
  private AdResponse result;

  /**
   * Constructs a new instance of this class with given message, cause, and ad response.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   * @param cause The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
   *              indicates that the cause is nonexistent or unknown.)
   * @param type ErrorType inferred from the context.
   * @param result The AdResponse corresponding to the ad request that resulted in this exception.
   */
  public ErrorDetailException(String message, Throwable cause, ErrorType type, AdResponse result) {
    super(message, cause);
    this.errorType = type;
    this.result = result;
  }

  /**
   * Constructs a new instance of this class with given message, cause, and ErrorType inferred from the context.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   * @param cause The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
   *              indicates that the cause is nonexistent or unknown.)
   * @param type ErrorType inferred from the context.
   */
  public ErrorDetailException(String message, Throwable cause, ErrorType type) {
    // No result is attached; getResult returns null until setResult is called.
    super(message, cause);
    this.errorType = type;
  }

  /**
   * Constructs a new instance of this class with given message and cause.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   * @param cause The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
   *              indicates that the cause is nonexistent or unknown.)
   */
  public ErrorDetailException(String message, Throwable cause) {
    // No type is given, so ERROR is used.
    super(message, cause);
    this.errorType = ErrorType.ERROR;
  }

  /**
   * Constructs a new instance of this class with given message.
   *
   * @param message The detail message (which is saved for later retrieval by the getMessage() method).
   */
  public ErrorDetailException(String message) {
    // Without a cause, getCause returns null; without a type, ERROR is used.
    super(message);
    this.errorType = ErrorType.ERROR;
  }

  /**
   * get ErrorType inferred from the context.
   *
   * @return ErrorType inferred from the context.
   */
  public ErrorType getErrorType() {
    return errorType;
  }

  /**
   * get associated {@link AdResponse} object
   *
   * @return An {@link AdResponse} object
   */
  public AdResponse getResult() {
    return result;
  }

  /**
   * Lets a response be attached after the exception is created, replacing any earlier one.
   */
  public void setResult(AdResponse result) {
    this.result = result;
  }

  /**
   * Generalized nature of error detail exception.
   */
  public enum ErrorType {
    /**
     * Used when error occurred.
     */
    ERROR,

    /**
     * Used when a request timed out.
     */
    TIMEOUT
  }
}
