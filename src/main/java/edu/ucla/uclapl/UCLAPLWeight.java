/*
 * addTimes extends paths by one arc: p scales by the arc weight, and v gains both the carried
 * violation sums and the arc's own violations weighted by the prefix mass a.p.
 */
package edu.ucla.uclapl;

// a weight of the expectation semiring: p, a sum of exp(-lambda.v) over paths,
// and v, the sum of exp(-lambda.v)*v over the same paths
public class UCLAPLWeight {

  public double p = 0.0;
  public double[] v;

  public UCLAPLWeight(int K) { v = new double[K]; }

  // adds a times the weight (w, w*t) of a transition with violations t
  void addTimes(UCLAPLWeight a, double w, double[] t) {
    p += a.p * w;
    for (int k = 0; k < v.length; k++)
      v[k] += w * (a.v[k] + a.p * t[k]);
  }

  // adds a
  void add(UCLAPLWeight a) { addTimes(a, 1.0, new double[v.length]); }
}
