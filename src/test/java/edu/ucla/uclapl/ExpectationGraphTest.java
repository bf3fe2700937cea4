/*
 * Checks the graph-based partition function and expected violations against brute-force
 * enumeration over a three-segment alphabet, and checks how the regularizer setting enters the
 * gradient. The alphabet is made once and MAXIMUM_PATH_LENGTH is lowered to 4 to keep enumeration
 * small; the second test changes the static regularizer settings, so anything reading them later
 * sees the new values.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.*;
import static org.junit.Assert.*;

import cern.colt.matrix.DoubleFactory1D;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExpectationGraphTest {

  static Alphabet alphabet;

  @BeforeClass
  public static void makeAlphabet() {
    alphabet = new Alphabet(List.<String[]>of(new String[] { "a", "b", "c" }));
    MAXIMUM_PATH_LENGTH = 4;
  }

  // every word of n segments over a tiny alphabet
  static List<int[]> words(int n) {
    List<int[]> words = new ArrayList<int[]>();
    // Reads code as base size-1 digits, each shifted by 1 to skip the boundary; with a, b, c and
    // n=2, code 5 gives digits 2 and 1, the word {0, c, b, 0}.
    for (int code = 0; code < Math.pow(Alphabet.size - 1, n); code++) {
      int[] word = new int[n + 2];
      for (int i = 1, c = code; i <= n; i++, c /= Alphabet.size - 1)
        word[i] = c % (Alphabet.size - 1) + 1;
      words.add(word);
    }
    return words;
  }

  static RandomField field() {
    RandomField rf = new RandomField();
    rf.setSigma(alphabet);
    rf.setCorpus(new Corpus(new int[][] { alphabet.encode(new String[] { "a", "b" }), alphabet.encode(new String[] { "c" }) }));
    for (String constraint : new String[] { "a", "a b", "# b a", "a c / a,c" })
      rf.addConstraint(parseConstraint(constraint, alphabet));
    rf.setLambda(DoubleFactory1D.dense.make(new double[] { 0.5, 1.2, 0.3, 0.8 }));
    return rf;
  }

  @Test
  public void graphSumsEqualBruteForce() {
    RandomField rf = field();
    assertMatchesBruteForce(rf);
    // a constraint added after a removal writes over the removed one's entry
    rf.removeLastConstraint();
    rf.addConstraint(parseConstraint("c #", alphabet), 0.7);
    assertMatchesBruteForce(rf);
  }

  void assertMatchesBruteForce(RandomField rf) {
    int[] lengthDistrib = { 0, 1, 2, 0, 3 };
    double Z = 0.0;
    double[] E = new double[4];
    // Z sums lengths 1 to 4 as apply does, while expectations are mixed by lengthDistrib over its
    // total of 6 words, as TrellisBestPath5 mixes them.
    for (int n = 1; n <= 4; n++) {
      double Zn = 0.0;
      double[] En = new double[4];
      for (int[] word : words(n)) {
        Zn += rf.probStar(word);
        for (int k = 0; k < 4; k++)
          En[k] += rf.probStar(word) * rf.scores(word).get(k);
      }
      Z += Zn;
      for (int k = 0; k < 4; k++)
        E[k] += lengthDistrib[n] / 6.0 * En[k] / Zn;
    }
    double[] lambda = rf.lambda.toArray();
    assertEquals(Z, TrellisBestPath4.apply(rf.G, lambda, 4).p, 1e-9 * Z);
    assertArrayEquals(E, TrellisBestPath5.apply(rf, rf.G, lambda, 4, lengthDistrib).toArray(), 1e-9);
    // a held-out corpus of one word is normalized once
    int[] word = alphabet.encode(new String[] { "a", "b" });
    // The expected value is lambda.f plus log Z, converted from nats to bits by dividing by log 2.
    assertEquals((rf.lambda.zDotProduct(rf.scores(word)) + Math.log(Z)) / Math.log(2.0),
        rf.negLogProb(new Corpus(new int[][] { word })), 1e-9);
  }

  @Test
  public void regularizerEntersTheGradient() {
    double[] weights = { 0.5, 1.2, 0.3, 0.8 };
    double[] gaussian = new double[4];
    field().computeGradient(weights, gaussian);
    REGULARIZER = "exponential";
    ALPHA = 2.0;
    double[] exponential = new double[4];
    field().computeGradient(weights, exponential);
    // The exponential gradient minus the Gaussian one should be alpha minus weight over sigma2 in
    // each coordinate, so the rest of the gradient must agree in both runs.
    for (int k = 0; k < 4; k++)
      assertEquals(gaussian[k] - weights[k] / SIGMA2 + ALPHA, exponential[k], 1e-9);
  }
}
