/*
 * Draws fixed-length words from the weighted expectation graph: reset computes backward finishing
 * weights, then draw walks forward from the start, weighting each transition by its own weight
 * times the weight of finishing from its target. Every draw is accepted.
 */
package edu.ucla.uclapl;

import edu.ucla.fsm.State;
import edu.ucla.fsm.Transition;

// exact draws from the expectation graph
public class GraphSampler extends Sampler {

  int length;
  double[] w;        // the weight of each transition
  double[][] finish; // finish[t][q]: the weight of finishing a word from q in t steps

  public void reset(int length) {
    this.length = length;
    Transition[] transitions = rf.transitions;
    w = TrellisBestPath4.weights(rf.G, rf.lambda.toArray(), rf.lambda.size());
    // A word of length segments takes length + 2 transitions with its boundaries, so rows run 0 to
    // length + 2.
    finish = new double[length + 3][rf.G.numberOfStates()];
    for (State q : rf.G.finals)
      finish[0][q.id] = 1.0;
    // Row t sums, over every transition, its weight times finishing from its target in t-1 steps,
    // so a state with no path to a final in t steps keeps 0.
    for (int t = 1; t <= length + 2; t++)
      for (int i = 0; i < w.length; i++)
        finish[t][transitions[i].src.id] += w[i] * finish[t-1][transitions[i].dst.id];
  }

  int[] draw() {
    int[] word = new int[length + 2];
    State q = rf.G.start;
    for (int i = 0; i < word.length; i++) {
      int[] range = rf.transitionIndex.get(q);
      double[] weights = new double[range[1] - range[0] + 1];
      for (int j = 0; j < weights.length; j++)
        weights[j] = w[range[0] + j] * finish[word.length - i - 1][rf.transitions[range[0] + j].dst.id];
      // the weights sum to the weight of finishing from q
      Transition t = rf.transitions[range[0] + choose(weights, finish[word.length - i][q.id])];
      word[i] = t.label;
      q = t.dst;
    }
    acceptances++;
    metrop_iterations++;
    return word;
  }
}
