/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.syravex.dnp3.util;

public class MessageException extends RuntimeException
{
  public MessageException(String message)
  {
    super(message);
  }
}
