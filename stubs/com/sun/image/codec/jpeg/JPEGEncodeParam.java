/*
 * Stand-in for the JDK-internal JPEG codec that later JDKs removed: the encoding quality.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  /** @param forceBaseline not used: javax.imageio writes baseline JPEG */
  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
