/*
 * Shared machinery for samplers: nextSample times one call to the subclass's draw, counts the
 * iteration and remembers the word so getCurrentSampleScore can score it. choose picks an index by
 * walking the weights; rf must be set before any draw.
 */
package edu.ucla.uclapl;

import cern.colt.Timer;

// draws words of a given length from the field
public abstract class Sampler {

  RandomField rf = null;
  double acceptances = 0;
  double metrop_iterations = 0;
  double iterations = 0;
  int[] currentSample = null;
  Timer timer = new Timer();

  public void reset() {
    acceptances = 0;
    metrop_iterations = 0;
    iterations = 0;
  }

  // get ready to draw words of that many segments
  public abstract void reset(int length);

  // a word {0, s1, ..., s_length, 0}
  public int[] nextSample() {
    timer.start();
    currentSample = draw();
    timer.stop();
    iterations++;
    return currentSample;
  }

  abstract int[] draw();

  // lambda.f of the word last returned
  public double getCurrentSampleScore() { return rf.scoresDotWeights(currentSample); }

  public void resetTimers() { timer.reset(); }

  public void reportTiming() { System.out.println("sampling time: " + timer.elapsedTime() + " s"); }

  // an index drawn in proportion to the weights, whose sum is total
  int choose(double[] weights, double total) {
    double u = rf.mersenneTwister.nextDouble() * total;
    int i = 0;
    // Subtracts weights until u falls below zero, returning the last index if rounding leaves u
    // positive; e.g. weights {1,3}, total 4, u=2.5 gives 1.
    while (i < weights.length - 1 && (u -= weights[i]) >= 0)
      i++;
    return i;
  }
}
