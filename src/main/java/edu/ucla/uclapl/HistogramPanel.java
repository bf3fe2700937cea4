/*
 * A Swing panel that keeps the latest bin heights and, on each repaint, scales them so the tallest
 * bar fills the inner height.
 */
package edu.ucla.uclapl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

// draws a histogram's bin heights as bars
public class HistogramPanel extends JPanel {

  double[] binHeights = new double[0];

  public HistogramPanel() { setPreferredSize(new Dimension(400, 150)); }

  public void update(double[] binHeights) {
    this.binHeights = binHeights;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Insets in = getInsets();
    int width = getWidth() - in.left - in.right;
    int height = getHeight() - in.top - in.bottom;
    double max = 0.0;
    for (double h : binHeights)
      max = Math.max(max, h);
    // max > 0 skips drawing when every bin is zero or there are none, avoiding division by zero;
    // e.g. 400 pixels over 10 bins gives 39-pixel bars with a 1-pixel gap.
    for (int j = 0; j < binHeights.length && max > 0; j++) {
      int bar = (int)(height * binHeights[j] / max);
      g.fillRect(in.left + j * width / binHeights.length, in.top + height - bar,
                 Math.max(1, width / binHeights.length - 1), bar);
    }
  }
}
