/*
 * Runs a forward pass of the expectation semiring over the expectation graph, one layer per step,
 * giving for each word length both the total path weight and the weighted violation sums. apply
 * adds the lengths into Z; TrellisBestPath5 and GraphSampler reuse forward and weights.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.MAXIMUM_PATH_LENGTH;

import edu.ucla.fsm.FSM;
import edu.ucla.fsm.State;
import edu.ucla.fsm.Transition;

public class TrellisBestPath4 {

  // p is Z, the sum over the words of 1 to MAXIMUM_PATH_LENGTH segments of exp(-lambda.v)
  public static UCLAPLWeight apply(FSM G, double[] lambda, int K) {
    UCLAPLWeight[] byLength = forward(G, lambda, K, MAXIMUM_PATH_LENGTH);
    UCLAPLWeight Z = new UCLAPLWeight(K);
    for (int n = 1; n <= MAXIMUM_PATH_LENGTH; n++)
      Z.add(byLength[n]);
    return Z;
  }

  // the weight of the words of each length n = 0..maxLength: the paths of
  // n+2 transitions from the start to a final state, over the first K constraints
  static UCLAPLWeight[] forward(FSM G, double[] lambda, int K, int maxLength) {
    int numberOfStates = G.numberOfStates();
    double[] w = weights(G, lambda, K);
    UCLAPLWeight[] alpha = new UCLAPLWeight[numberOfStates];
    alpha[G.start.id] = new UCLAPLWeight(K);
    alpha[G.start.id].p = 1.0;
    UCLAPLWeight[] byLength = new UCLAPLWeight[maxLength + 1];
    // A word of n segments takes n+2 transitions, so after step s the final states hold the words
    // of length s-2; e.g. maxLength 4 runs 6 steps and fills byLength[0..4].
    for (int steps = 1; steps <= maxLength + 2; steps++) {
      UCLAPLWeight[] next = new UCLAPLWeight[numberOfStates];
      for (int i = 0; i < w.length; i++) {
        Transition t = G.transitions.get(i);
        // A null entry means no path reaches that state in this many steps, so it is skipped
        // instead of carried as a zero weight.
        if (alpha[t.src.id] == null)
          continue;
        if (next[t.dst.id] == null)
          next[t.dst.id] = new UCLAPLWeight(K);
        next[t.dst.id].addTimes(alpha[t.src.id], w[i], t.violations);
      }
      alpha = next;
      if (steps >= 2) {
        byLength[steps - 2] = new UCLAPLWeight(K);
        for (State q : G.finals)
          if (alpha[q.id] != null)
            byLength[steps - 2].add(alpha[q.id]);
      }
    }
    return byLength;
  }

  // exp(-lambda.v) for each transition of G
  static double[] weights(FSM G, double[] lambda, int K) {
    double[] w = new double[G.transitions.size()];
    for (int i = 0; i < w.length; i++) {
      double[] v = G.transitions.get(i).violations;
      double score = 0.0;
      for (int k = 0; k < K; k++)
        score += lambda[k] * v[k];
      w[i] = Math.exp(-score);
    }
    return w;
  }
}
