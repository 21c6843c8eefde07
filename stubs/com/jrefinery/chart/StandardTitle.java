/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Font;

/** A chart title in a font. */
public class StandardTitle {
  final String text;
  final Font font;

  public StandardTitle(String text, Font font) {
    this.text = text;
    this.font = font;
  }
}
