package com.qualara.rosetta.spssml;

/**
 * An SPSSML document that cannot be read.
 */
public class SPSSMLHelperException extends Exception {

  private static final long serialVersionUID = 1L;

  public SPSSMLHelperException(String message, Throwable cause) {
    super(message, cause);
  }
}
