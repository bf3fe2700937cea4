/*
 * A Gaussian prior centred at mu with variance sigma2: logValue is the negative log density up to
 * a constant, and grad its derivative per weight, e.g. w=3, mu=1, sigma2=2 gives 1.
 */
package edu.ucla.uclapl;

import cern.colt.matrix.DoubleMatrix1D;
import cern.jet.math.Functions;

public class GaussianRegularizer extends Regularizer {

  double mu;
  double sigma2;

  public GaussianRegularizer(double mu, double sigma2) {
    this.mu = mu;
    this.sigma2 = sigma2;
  }

  // sum of (w-mu)^2/(2 sigma2)
  double logValue(DoubleMatrix1D w) {
    return w.aggregate(Functions.plus, x -> (x - mu) * (x - mu) / (2.0 * sigma2));
  }

  // (w-mu)/sigma2
  DoubleMatrix1D grad(DoubleMatrix1D w) {
    return w.copy().assign(x -> (x - mu) / sigma2);
  }
}
