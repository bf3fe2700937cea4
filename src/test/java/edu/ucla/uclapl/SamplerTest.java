/*
 * Checks the random-field samplers against exact word probabilities, checks the counts a sampled
 * corpus keeps, and compares sample-based training with graph-based training. Setup fixes the
 * alphabet, three constraints and a nine-word corpus, and field builds each RandomField from them
 * with a fixed seed. The learner's settings are static fields, so each test sets the ones it
 * needs.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.*;
import static org.junit.Assert.*;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SamplerTest {

  static Alphabet alphabet;
  static RandomFieldFeature[] constraints = new RandomFieldFeature[3];
  static Corpus corpus;

  @BeforeClass
  public static void makeAlphabet() {
    alphabet = new Alphabet(List.<String[]>of(new String[] { "a", "b", "c" }));
    // These are static learner settings shared by every test in the run, so they must be set
    // before any field is built.
    MAXIMUM_PATH_LENGTH = 3;
    TARGET_SAMPLE_SIZE = 300;
    String[] lines = { "a a", "b #", "a c / a,c" };
    for (int k = 0; k < 3; k++)
      constraints[k] = parseConstraint(lines[k], alphabet);
    String[] words = { "a b", "b a", "c a b", "a c", "b", "c c a", "a", "b a c", "c b a" };
    int[][] data = new int[words.length][];
    for (int i = 0; i < words.length; i++)
      data[i] = alphabet.encode(words[i].split(" "));
    corpus = new Corpus(data);
  }

  static RandomField field(String sampleType) {
    SAMPLE_TYPE = sampleType;
    RandomField rf = new RandomField();
    // Seed 7 makes every draw repeatable, so the tolerances below give the same result on each
    // run; the Poisson draws use the same engine.
    rf.mersenneTwister = new MersenneTwister(7);
    rf.poisson = new Poisson(1.0, rf.mersenneTwister);
    rf.setSigma(alphabet);
    rf.setCorpus(corpus);
    rf.setEval(constraints);
    return rf;
  }

  @Test
  public void samplersDrawWordsAtTheirProbabilities() {
    for (String sampleType : new String[] { "graphical", "sequential" }) {
      RandomField rf = field(sampleType);
      HashMap<String,Integer> counts = new HashMap<String,Integer>();
      // Each drawn word is counted under its Arrays.toString key, because int arrays hash by
      // identity.
      rf.sampler.reset(3);
      for (int i = 0; i < 20000; i++)
        counts.merge(Arrays.toString(rf.sampler.nextSample()), 1, Integer::sum);
      // Z sums probStar over every word ExpectationGraphTest.words(3) lists, so probStar(word) / Z
      // is the exact share a correct sampler must approach; a word never drawn counts as 0.
      double Z = 0.0;
      for (int[] word : ExpectationGraphTest.words(3))
        Z += rf.probStar(word);
      for (int[] word : ExpectationGraphTest.words(3))
        assertEquals(sampleType, rf.probStar(word) / Z,
                     counts.getOrDefault(Arrays.toString(word), 0) / 20000.0, 0.01);
    }
  }

  @Test
  public void randomSampleCountsMatchItsWords() {
    // With GUI on, getRandomSample also fills the histogram panels, which the acceptance check
    // below reads.
    GUI = true;
    acceptanceData = new HistogramPanel();
    sampleProbStarData = new HistogramPanel();
    sampleProbStarShortData = new HistogramPanel();
    RandomField rf = field("sequential");
    Corpus first = rf.getRandomSample(true);
    assertCountsMatchWords(rf, first);
    assertTrue(Arrays.stream(acceptanceData.binHeights).sum() > 0);
    // a new sample reuses the emptied tries
    rf.resetSample();
    Corpus second = rf.getRandomSample(true);
    assertNotSame(first, second);
    assertSame(first.gramCounts, second.gramCounts);
    assertCountsMatchWords(rf, second);
  }

  /**
   * A sample's stored totals must equal a recount from its words. Bin n of lengthDistrib counts
   * words whose encoded array has n + 2 entries, so an array of 4 lands in bin 2. Each
   * constraint's score over the corpus must exactly equal the sum of its per-word scores.
   */
  void assertCountsMatchWords(RandomField rf, Corpus sample) {
    int[] lengths = new int[sample.lengthDistrib.length];
    for (int[] word : sample.data)
      lengths[word.length - 2]++;
    assertArrayEquals(sample.lengthDistrib, lengths);
    for (RandomFieldFeature feature : rf.Eval) {
      double violations = 0.0;
      for (int[] word : sample.data)
        violations += feature.evaluate(word);
      assertEquals(violations, feature.evaluate(sample), 0.0);
    }
  }

  @Test
  public void samplingFitsNearTheGraph() {
    RandomField graph = field("graphical");
    UCLAPhonotacticLearner.train(graph);
    double[] gradient = new double[3];
    graph.computeGradient(graph.lambda.toArray(), gradient);
    // fitted: no slope, or a slope up from the lower bound
    for (int k = 0; k < 3; k++)
      assertTrue(Math.abs(gradient[k]) < 0.01 || graph.lambda.get(k) < 2 * graph.WEIGHT_LOWER_BOUND && gradient[k] > 0);
    // This switches to sampling-based training, whose weights must land within 0.3 of the graph's;
    // the switches are set back afterwards so later tests see the defaults.
    BUILD_EXPECTATION_GRAPH = false;
    TRAIN_WITH_SAMPLING = true;
    RandomField sampled = field("sequential");
    UCLAPhonotacticLearner.train(sampled);
    assertArrayEquals(graph.lambda.toArray(), sampled.lambda.toArray(), 0.3);
    BUILD_EXPECTATION_GRAPH = true;
    TRAIN_WITH_SAMPLING = false;
  }
}
