/*
 * Abstract base for constraints: each one scores a single word or a whole corpus, and supplies
 * per-segment score vectors for sampling inside a word and at its end. Only TierFeature converts
 * to and from FeatureRep; any other subclass converts to null.
 */
package edu.ucla.uclapl;

import cern.colt.matrix.DoubleMatrix1D;

abstract class RandomFieldFeature {

  // fields
  public String hashRepresentation = null;
  public int sizeOfStructuralDescription = 0;
  public double generality = 0.0;
  public DoubleMatrix1D conditionalScore = null;  // for sampling
  public DoubleMatrix1D conditionalScoreWordFinal = null;  // for sampling

  // methods
  abstract public double evaluate(int[] config);
  abstract public double evaluate(Corpus corpus);

  public static FeatureRep featureToRep(RandomFieldFeature feature) {
    if (feature instanceof TierFeature) {
      return ((TierFeature)feature).toFeatureRep();
    } else {
      return null;
    }
  }

  public static RandomFieldFeature repToFeature(FeatureRep rep) {
    return (rep == null) ? null : new TierFeature(rep.segs, rep.projection);
  }
  
  @Override
  abstract public int hashCode();
  
  abstract public DoubleMatrix1D conditionalScore(int[] leftContext);
  abstract public DoubleMatrix1D conditionalScoreWordFinal(int[] leftContext);

  /**
   * RandomField.addConstraint calls this to record each constraint's cost for grammarCost.
   */
  public int sizeOfStructuralDescription() {
    return sizeOfStructuralDescription;
  }
  
  public double generality() {
    return generality;
  }
}
