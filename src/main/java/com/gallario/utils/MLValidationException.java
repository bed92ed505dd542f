/*
 * Checked exception for validation errors; each of its four constructors hands its message and
 * cause to Exception.
 */
package com.gallario.utils;

public class MLValidationException extends Exception {

  public MLValidationException() {
  }

  public MLValidationException(String message) {
    super(message);
  }

  public MLValidationException(String message, Throwable cause) {
    super(message, cause);
  }

  public MLValidationException(Throwable cause) {
    super(cause);
  }

}
