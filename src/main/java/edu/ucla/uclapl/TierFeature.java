/*
 * Scores a word by how many tier positions match the constraint's classes in a row, either by
 * scanning a projected word or, for a corpus, by querying that tier's n-gram trie.
 * conditionalScore gives per-segment score changes for left-to-right proposals, and toString
 * spells the constraint with the current alphabet.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.projections;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;

import java.util.Arrays;

// a constraint against natural classes in a row on a tier
public class TierFeature extends RandomFieldFeature {

  boolean[][] segments; // segments[c][s]: segment s is in class c
  int projection;       // an index into projections

  public TierFeature(boolean[][] segments, int projection) {
    this.segments = segments;
    this.projection = projection;
    // one bit a segment for each class
    sizeOfStructuralDescription = segments.length * segments[0].length;
  }

  // the places where the projected config matches the classes in a row
  public double evaluate(int[] config) {
    int[] tier = new int[config.length];
    int n = projections[projection].projectInto(config, tier);
    int matches = 0;
    // Ends start at 1 so every window lies inside tier[0..n); e.g. [#][p] on tier {0, p, a, 0}
    // matches once, at end 2.
    for (int end = 1; end <= n; end++)
      matches += endsWithMatch(tier, end);
    return matches;
  }

  // a sample holds counts and no data
  public double evaluate(Corpus corpus) {
    return corpus.gramCounts[projection].count(segments);
  }

  // 1 when the classes match the end of tier[0..n), else 0
  int endsWithMatch(int[] tier, int n) {
    int m = segments.length;
    if (m > n)
      return 0;
    for (int c = 0; c < m; c++)
      if (!segments[c][tier[n - m + c]])
        return 0;
    return 1;
  }

  public DoubleMatrix1D conditionalScore(int[] leftContext) {
    return conditionalScore(leftContext, false);
  }

  public DoubleMatrix1D conditionalScoreWordFinal(int[] leftContext) {
    return conditionalScore(leftContext, true);
  }

  // for each segment s after leftContext, minus the matches that end at s
  // (and at the boundary after s, word-finally); only on the default tier
  DoubleMatrix1D conditionalScore(int[] leftContext, boolean wordFinal) {
    // Only the default tier keeps every segment, so only there do left-context positions line up
    // with tier positions; other tiers return null.
    if (projection != 0)
      return null;
    int n = leftContext.length;
    // copyOf pads with zeros, so window[n+1] is the boundary while window[n] takes each candidate
    // in turn.
    int[] window = Arrays.copyOf(leftContext, n + 2); // ends with the boundary
    DoubleMatrix1D score = DoubleFactory1D.dense.make(segments[0].length);
    for (int s = 0; s < segments[0].length; s++) {
      window[n] = s;
      score.set(s, -endsWithMatch(window, n + 1) - (wordFinal ? endsWithMatch(window, n + 2) : 0));
    }
    return score;
  }

  public int hashCode() { return 31 * Arrays.deepHashCode(segments) + projection; }

  public String toString() {
    Alphabet alphabet = Alphabet.current;
    StringBuilder b = new StringBuilder("*");
    for (boolean[] segmentClass : segments)
      b.append("[").append(alphabet.spell(segmentClass, 0)).append("]");
    // The tier is spelled from index 1, leaving out the boundary that every tier keeps.
    if (projection != 0)
      b.append(" / ").append(alphabet.spell(projections[projection].keeps, 1));
    return b.toString();
  }

  public FeatureRep toFeatureRep() { return new FeatureRep(segments, projection); }
}
