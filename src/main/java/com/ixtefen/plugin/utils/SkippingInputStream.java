/*
 * InputStream wrapper whose skip keeps going until n bytes are skipped or the stream ends, because
 * one underlying skip may skip fewer bytes, or none.
 */
package com.ixtefen.plugin.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkippingInputStream extends FilterInputStream {

  public SkippingInputStream(InputStream in) {
    super(in);
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = 0;
    while (skipped < n) {
      long newSkipped = in.skip(n - skipped);
      // A zero skip does not prove EOF, so one byte is read to tell the two apart. A successful
      // read counts as one skipped byte; for example, 0 skipped plus one read gives 1.
      if (newSkipped == 0) {
        if (read() < 0) {
          break; // EOF
        }
        newSkipped = 1;
      }
      skipped += newSkipped;
    }
    // This is less than n only when the stream ended first.
    return skipped;
  }

}
