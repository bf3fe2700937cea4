/*
 * One labelled arc from src to dst carrying a violation vector, which later weighting combines
 * with lambda as exp(-lambda.violations).
 */
package edu.ucla.fsm;

public class Transition {

  public State src;
  public State dst;
  public int label;           // a segment, 0 the word boundary
  public double[] violations; // one entry a constraint

  public Transition(State src, State dst, int label, double[] violations) {
    this.src = src;
    this.dst = dst;
    this.label = label;
    this.violations = violations;
  }
}
