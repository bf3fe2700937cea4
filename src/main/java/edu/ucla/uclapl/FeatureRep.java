/*
 * Holds a constraint's class arrays and tier index by reference, without copying.
 */
package edu.ucla.uclapl;

// a TierFeature's plain form
public class FeatureRep {

  boolean[][] segs;
  int projection;

  public FeatureRep(boolean[][] segs, int projection) {
    this.segs = segs;
    this.projection = projection;
  }
}
