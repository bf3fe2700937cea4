/*
 * Reads a training word list and a constraint file, builds the alphabet, tiers, corpus and random
 * field, fits the weights by conjugate gradient, then prints the weights and each test word's
 * score and unnormalized probability. Order matters: the alphabet resets projections, parsing
 * constraints may append tiers, and the corpus must come after both so it has a trie for every
 * tier. Other classes read the static settings and tables through static imports.
 */
package edu.ucla.uclapl;

import java.awt.GridLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

import pal.math.ConjugateGradientSearch;

// learns the weights of phonotactic constraints from a list of words
public class UCLAPhonotacticLearner {

  // settings, each from the system property of the same name
  static boolean BUILD_EXPECTATION_GRAPH = Boolean.parseBoolean(System.getProperty("BUILD_EXPECTATION_GRAPH", "true"));
  /**
   * Boolean.getBoolean is true only when the property is set to "true", ignoring case, so this
   * setting defaults to false.
   */
  static boolean TRAIN_WITH_SAMPLING = Boolean.getBoolean("TRAIN_WITH_SAMPLING");
  static String SAMPLE_TYPE = System.getProperty("SAMPLE_TYPE", "graphical");
  static String REGULARIZER = System.getProperty("REGULARIZER", "gaussian");
  static double ALPHA = Double.parseDouble(System.getProperty("ALPHA", "1.0"));
  static double SIGMA2 = Double.parseDouble(System.getProperty("SIGMA2", "1.0"));
  static int MAXIMUM_PATH_LENGTH = Integer.getInteger("MAXIMUM_PATH_LENGTH", 10);
  static int TARGET_SAMPLE_SIZE = Integer.getInteger("TARGET_SAMPLE_SIZE", 2000);
  static boolean GUI = Boolean.getBoolean("GUI");
  /**
   * Corpus sizes its projection buffer by this, so a training word can have at most 62 segments.
   */
  static final int MAXIMUM_WORD_LENGTH = 64; // the longest word with its two boundaries

  static Projection[] projections = null; // the tiers; projections[0] keeps all
  static Corpus sample = null;

  static HistogramPanel sampleProbStarData = null;
  static HistogramPanel sampleProbStarShortData = null;
  static HistogramPanel acceptanceData = null;

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("usage: UCLAPhonotacticLearner TRAINING CONSTRAINTS [TEST]");
      System.exit(1);
    }
    List<String[]> training = readWords(args[0]);
    Alphabet alphabet = new Alphabet(training);
    Corpus corpus = null;
    ArrayList<TierFeature> constraints = new ArrayList<TierFeature>();
    List<String[]> test = args.length > 2 ? readWords(args[2]) : List.of();
    int[][] testConfigs = null;
    // An unknown segment or an over-long constraint throws IllegalArgumentException while parsing
    // or encoding; its message is printed and the program exits with status 1.
    try {
      for (String line : Files.readAllLines(Paths.get(args[1])))
        if (!line.isBlank())
          constraints.add(parseConstraint(line, alphabet));
      // Built only after every constraint is parsed, so its gram tries cover the tiers those
      // constraints added.
      corpus = new Corpus(encode(training, alphabet));
      // Test words use the training alphabet, so a segment absent from training stops the run
      // here.
      testConfigs = encode(test, alphabet);
    } catch (IllegalArgumentException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }

    if (GUI)
      showHistograms();

    RandomField rf = new RandomField();
    rf.setSigma(alphabet);
    rf.setCorpus(corpus);
    rf.setEval(constraints.toArray(new RandomFieldFeature[0]));
    train(rf);
    rf.printConstraintsWithWeights();
    if (rf.G != null)
      System.out.println("total cost = " + rf.objective(corpus));
    for (int i = 0; i < testConfigs.length; i++)
      System.out.println(String.join(" ", test.get(i)) + "\t" + rf.scoresDotWeights(testConfigs[i])
                         + "\t" + rf.probStar(testConfigs[i]));
  }

  // fits the weights from the gradient alone and leaves them in the field
  static void train(RandomField rf) {
    // The optimizer works on a plain array copy of lambda, so its result has to be written back
    // into rf.lambda.
    double[] weights = rf.lambda.toArray();
    new ConjugateGradientSearch().optimize(rf, weights, 1e-4, 1e-4);
    rf.lambda.assign(weights);
  }

  // one word a line, its segments separated by white space
  static List<String[]> readWords(String file) throws IOException {
    List<String[]> words = new ArrayList<String[]>();
    for (String line : Files.readAllLines(Paths.get(file)))
      if (!line.isBlank())
        words.add(line.trim().split("\\s+"));
    return words;
  }

  static int[][] encode(List<String[]> words, Alphabet alphabet) {
    int[][] configs = new int[words.size()][];
    for (int i = 0; i < configs.length; i++)
      configs[i] = alphabet.encode(words.get(i));
    return configs;
  }

  // classes separated by white space, e.g. "p,t,k p,t,k", with an optional
  // tier "/ a,e,i,o,u"; a new tier joins projections
  static TierFeature parseConstraint(String line, Alphabet alphabet) {
    // split("/") gives the classes before the slash and the tier after it; text after a second
    // slash is ignored.
    String[] parts = line.split("/");
    String[] classes = parts[0].trim().split("\\s+");
    // The corpus tries count sequences of at most three symbols, which caps the number of classes.
    if (classes.length > 3)
      throw new IllegalArgumentException("more than three classes: " + line);
    boolean[][] segments = new boolean[classes.length][];
    for (int c = 0; c < classes.length; c++)
      segments[c] = segmentSet(classes[c], alphabet);
    int projection = 0;
    if (parts.length > 1) {
      Projection tier = new Projection(segmentSet(parts[1].trim(), alphabet));
      // Reuses an existing tier whose keeps match, compared after the boundary is set, so two
      // constraints with "/ a,e" share one index.
      while (projection < projections.length && !Arrays.equals(projections[projection].keeps, tier.keeps))
        projection++;
      if (projection == projections.length) {
        // Growing by one keeps the tier indices of constraints already parsed valid.
        projections = Arrays.copyOf(projections, projection + 1);
        projections[projection] = tier;
      }
    }
    return new TierFeature(segments, projection);
  }

  static boolean[] segmentSet(String segments, Alphabet alphabet) {
    // Sized to the whole alphabet, index 0 included, so "#" can sit in a class; e.g. "# b" matches
    // b right after the initial boundary.
    boolean[] set = new boolean[Alphabet.size];
    for (String segment : segments.split(","))
      set[alphabet.index(segment)] = true;
    return set;
  }

  /**
   * Builds three titled histogram panels in one window; closing it ends the program.
   */
  static void showHistograms() {
    sampleProbStarData = new HistogramPanel();
    sampleProbStarShortData = new HistogramPanel();
    acceptanceData = new HistogramPanel();
    JFrame frame = new JFrame("UCLAPhonotacticLearner");
    frame.setLayout(new GridLayout(3, 1));
    String[] titles = { "prob star, all samples", "prob star, last sample", "acceptance rate" };
    HistogramPanel[] panels = { sampleProbStarData, sampleProbStarShortData, acceptanceData };
    for (int i = 0; i < panels.length; i++) {
      panels[i].setBorder(BorderFactory.createTitledBorder(titles[i]));
      frame.add(panels[i]);
    }
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }
}
