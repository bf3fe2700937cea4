/*
 * Turns the per-length semiring sums of TrellisBestPath4.forward into expected violation counts,
 * dividing v by p per length and mixing lengths by the corpus length distribution.
 */
package edu.ucla.uclapl;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;

import edu.ucla.fsm.FSM;

public class TrellisBestPath5 {

  // the expected violations in one word: the expectation over the words of each
  // length n, weighted by the share of lengthDistrib at n
  public static DoubleMatrix1D apply(RandomField rf, FSM G, double[] lambda, int K, int[] lengthDistrib) {
    UCLAPLWeight[] byLength = TrellisBestPath4.forward(G, lambda, K, lengthDistrib.length - 1);
    double total = 0.0;
    for (int count : lengthDistrib)
      total += count;
    DoubleMatrix1D E = DoubleFactory1D.dense.make(K);
    for (int n = 0; n < lengthDistrib.length; n++)
      for (int k = 0; k < K && lengthDistrib[n] > 0; k++)
        E.set(k, E.get(k) + lengthDistrib[n] / total * byLength[n].v[k] / byLength[n].p);
    return E;
  }
}
