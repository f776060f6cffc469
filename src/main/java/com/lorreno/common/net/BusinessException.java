/*
 * Checked exception carrying an int error code and a text description. Each constructor sets only
 * what it is given and leaves the defaults 1 and "UNKNOWN_ERROR" for the rest.
 */
package com.lorreno.common.net;

public class BusinessException extends Exception
{
  public int errorCode = 1;
  public String errorDescription = "UNKNOWN_ERROR";

  public BusinessException()
  {
  }

  public BusinessException(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public BusinessException(String errorDescription)
  {
    super(errorDescription);
    this.errorDescription = errorDescription;
  }

  public BusinessException(Throwable cause)
  {
    super(cause);
    // A cause without a message leaves errorDescription null, and a null cause throws
    // NullPointerException here.
    this.errorDescription = cause.getMessage();
  }

  public String getErrorDescription()
  {
    return this.errorDescription;
  }
}
