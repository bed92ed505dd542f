/*
 * Catches any Exception that escapes a controller handler and answers with HTTP 500. The body
 * holds the exception message and the stack trace, flattened by Arrays.toString into one
 * bracketed, comma-separated string.
 */
package com.gallario.service;

import com.gallario.service.model.ErrorResponse;

import java.util.Arrays;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ExceptionControllerAdvisor extends ResponseEntityExceptionHandler
{
	@ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResponse> handleGlobalException(Exception exception) {

        // This logger is inherited from ResponseEntityExceptionHandler.
        logger.error("Global api exception handler", exception);
        
        return new ResponseEntity<>(ErrorResponse.create(exception.getMessage(), Arrays.toString(exception.getStackTrace())), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
