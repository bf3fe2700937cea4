/*
 * Subclasses supply logValue, the penalty for a weight vector, and grad, its derivative in each
 * coordinate.
 */
package edu.ucla.uclapl;

import cern.colt.matrix.DoubleMatrix1D;

// a prior on the weights: its cost and its gradient
public abstract class Regularizer {

  abstract double logValue(DoubleMatrix1D w);

  abstract DoubleMatrix1D grad(DoubleMatrix1D w);
}
