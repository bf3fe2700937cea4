/*
 * An exponential prior on the weights: its cost grows linearly with their sum, so its gradient is
 * the constant alpha in every coordinate.
 */
package edu.ucla.uclapl;

import cern.colt.matrix.DoubleMatrix1D;

public class ExponentialRegularizer extends Regularizer {

  double alpha;

  public ExponentialRegularizer(double alpha) { this.alpha = alpha; }

  // alpha times the sum of w
  double logValue(DoubleMatrix1D w) { return alpha * w.zSum(); }

  // alpha in each place
  DoubleMatrix1D grad(DoubleMatrix1D w) { return w.like().assign(alpha); }
}
