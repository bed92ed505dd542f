/*
 * Checked exception for validation failures; each of its four constructors forwards its message
 * and cause to Exception.
 */
package com.gallario.utils;

public class ASValidationException extends Exception {

  public ASValidationException() {
  }

  public ASValidationException(String message) {
    super(message);
  }

  public ASValidationException(String message, Throwable cause) {
    super(message, cause);
  }

  public ASValidationException(Throwable cause) {
    super(cause);
  }

}
