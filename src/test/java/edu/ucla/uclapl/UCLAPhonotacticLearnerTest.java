/*
 * Runs the learner end to end on the example files with standard output captured, then checks the
 * printed weights and test-word scores. A second test checks constraint parsing, tier sharing and
 * the unknown-segment error.
 */
package edu.ucla.uclapl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UCLAPhonotacticLearnerTest {

  @Test
  public void learnsTheExampleAndScoresTheTestWords() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Output is captured so it can be parsed, and the finally block restores the console even when
    // main throws.
    System.setOut(new PrintStream(out, true));
    try {
      UCLAPhonotacticLearner.main(new String[] { "examples/training.txt", "examples/constraints.txt", "examples/test.txt" });
    } finally {
      System.setOut(stdout);
    }
    String[] lines = out.toString().split("\n");
    double[] weights = new double[5];
    // Weight lines are tab-split: field 0 is the constraint index and field 3 its weight, with
    // five constraints expected.
    for (String line : lines)
      if (line.contains("\tweight=\t"))
        weights[Integer.parseInt(line.split("\t")[0])] = Double.parseDouble(line.split("\t")[3]);
    assertTrue(out.toString().contains("total cost = "));
    // each test word violates the constraint named beside it once, on its tier or across a boundary
    String[] words = { "p a k a", "n i m a", "a p t a", "t i k u", "b a n" };
    int[] violated = { -1, 1, 0, 4, 3 };
    for (int i = 0; i < words.length; i++) {
      // The last five output lines are the test words, each giving word, score and exp(-score).
      // For example, n i m a violates constraint 1, so its score is weights[1], while -1 means a
      // score of 0.
      String[] line = lines[lines.length - words.length + i].split("\t");
      assertEquals(words[i], line[0]);
      double score = violated[i] < 0 ? 0.0 : weights[violated[i]];
      assertEquals(score, Double.parseDouble(line[1]), 1e-12);
      assertEquals(Math.exp(-score), Double.parseDouble(line[2]), 1e-12);
    }
    assertTrue(weights[3] > 1.0);
  }

  @Test
  public void constraintsNameTheirSegmentsAndShareTiers() {
    Alphabet alphabet = new Alphabet(java.util.List.<String[]>of(new String[] { "a", "b", "c" }));
    TierFeature first = UCLAPhonotacticLearner.parseConstraint("a c / a,c", alphabet);
    TierFeature second = UCLAPhonotacticLearner.parseConstraint("c,a # / c,a", alphabet);
    // Naming the tier as c,a instead of a,c still reuses projection 1.
    assertEquals(1, second.projection);
    assertEquals(2, UCLAPhonotacticLearner.projections.length);
    assertEquals("*[a][c] / a,c", first.toString());
    try {
      UCLAPhonotacticLearner.parseConstraint("a d", alphabet);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("unknown segment: d", e.getMessage());
    }
  }
}
