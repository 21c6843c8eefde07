/*
 * Stand-in for the JDK-internal JPEG codec that later JDKs removed: writes a JPEG through
 * javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
  private final OutputStream out;

  JPEGImageEncoder(OutputStream out) {
    this.out = out;
  }

  public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
    return new JPEGEncodeParam();
  }

  public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam p = writer.getDefaultWriteParam();
    p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    p.setCompressionQuality(param.quality);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(image, null, null), p);
    } finally {
      ios.close(); // writes what is left and removes the cache file; out stays open
      writer.dispose();
    }
  }
}
