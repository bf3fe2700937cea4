/*
 * Each draw builds a proposal segment by segment, multiplying the normalized conditional
 * probabilities into proposalProb, then accepts it with the ratio of target to proposal
 * probability. The current word and its two probabilities persist between draws, so a rejection
 * returns the previous word again.
 */
package edu.ucla.uclapl;

// Metropolis-Hastings over the words of one length, with proposals built
// left to right from the field's conditional probabilities
public class SequentialSampler2 extends Sampler {

  int length;
  double currentProbStar;
  double currentProposalProb;

  public void reset(int length) {
    this.length = length;
    currentSample = null;
  }

  int[] draw() {
    int[] proposal = new int[length + 2];
    double proposalProb = 1.0;
    // The boundaries at 0 and length + 1 stay 0 from array initialization.
    for (int i = 1; i <= length; i++) {
      double[] p = rf.conditionalProb(proposal, length, i);
      double total = 0.0;
      for (double x : p)
        total += x;
      proposal[i] = choose(p, total);
      proposalProb *= p[proposal[i]] / total;
    }
    double probStar = rf.probStar(proposal);
    metrop_iterations++;
    // the first draw after reset(length) is accepted
    if (currentSample == null || rf.mersenneTwister.nextDouble()
        < probStar * currentProposalProb / (currentProbStar * proposalProb)) {
      currentSample = proposal;
      currentProbStar = probStar;
      currentProposalProb = proposalProb;
      acceptances++;
    }
    return currentSample;
  }
}
