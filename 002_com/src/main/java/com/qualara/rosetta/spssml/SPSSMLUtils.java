/*
 * Loads an SPSSML document by decoding the byte stream as UTF-8 and handing it to the SAX-based
 * reader, which fills a fresh bean.
 */
package com.qualara.rosetta.spssml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class SPSSMLUtils {

  /**
   * Reads a UTF-8 SPSSML document and closes the stream.
   */
  public static SPSSMLRawBean loadSPSSML(InputStream stream) throws SPSSMLHelperException {
    SPSSMLRawBean bean = new SPSSMLRawBean();
    try {
      Reader reader = new InputStreamReader(stream, "UTF-8");
      try {
        new SPSSMLXercesReader().readSPSSML(reader, bean);
      } finally {
        // Closing in finally also closes the wrapped stream, even when parsing throws.
        reader.close();
      }
    } catch (IOException e) {
      throw new SPSSMLHelperException("cannot read SPSSML", e);
    }
    return bean;
  }
}
