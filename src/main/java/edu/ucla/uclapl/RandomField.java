/*
 * Holds a list of constraint features with one weight each, and computes the gradient the
 * optimizer needs: observed feature counts on the corpus, minus expected counts, plus the
 * regularizer's gradient. Expected counts come either from words drawn by a sampler or from an
 * expectation graph built by intersecting each compiled constraint with the grammar. addConstraint
 * grows the feature array, weight vector and cost list together and, when a graph exists, rebuilds
 * the graph and its transition index. The optimizer reaches computeGradient through
 * MFWithGradient. setCorpus and setSigma must be called before counts or conditional probabilities
 * are asked for.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.*;

import cern.colt.Timer;
import cern.colt.list.DoubleArrayList;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.jet.math.Functions;
import cern.jet.math.PlusMult;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import edu.ucla.fsm.FSM;
import edu.ucla.fsm.State;
import edu.ucla.fsm.Transition;

import hep.aida.IHistogram1D;
import hep.aida.ref.Histogram1D;

import java.util.Date;
import java.util.LinkedList;
import java.util.TreeMap;

import pal.math.MFWithGradient;
import pal.math.OrthogonalHints;

/**
 * A simple implementation of random fields.
 *
 */
public class RandomField implements MFWithGradient {
  
  //  data

  int SCALE = 1;  // how much bigger the sample is than the data
  /**
   * SCALE multiplies both empirical and expected counts; SAMPLES multiplies the number of words
   * drawn at each length.
   */
  int SAMPLES = 1; // multiplier on the number of samples taken at each length
  int MAXIMUM_SAMPLE_LENGTH = 10; // the largest length to be sampled
  /**
   * Set from Alphabet.size once, when the class loads.
   */
  static int numberOfSegments;

  /**
   * Eval[k] is paired with lambda.get(k), so every method that grows or shrinks one array changes
   * the other in step.
   */
  RandomFieldFeature[] Eval = null; // features
  DoubleMatrix1D lambda = null;     // weights
  DoubleMatrix1D lambda_old = null; // saved weights

  /**
   * Holds one structural-description size per constraint, in Eval order; grammarCost adds these
   * up.
   */
  DoubleArrayList constraintCosts = new DoubleArrayList(); // one a constraint

  FSM G = null;
  Transition[] transitions = null;
  /**
   * Maps each source state to the inclusive [first, last] range of its outgoing transitions in the
   * transitions array.
   */
  TreeMap<State,int[]> transitionIndex = null;

  Alphabet sigma = null;
  Corpus corpus = null;
  Corpus sample = null;
  // The counts of ngrams in the current sample: 
  UpdatableIntTrie[] sampleGramCounts = null;

  DoubleMatrix1D empiricalCounts = null;
  DoubleMatrix1D expectedCounts = null;

  Regularizer regularizer = null;

  Sampler sampler = null;

  /**
   * Seeded from the current time, so samples differ from run to run.
   */
  MersenneTwister mersenneTwister = null;
  Poisson poisson = null;
  
  double INITIAL_WEIGHT = 1.0;
  /**
   * getLowerBound and getUpperBound report these bounds to the optimizer, the same for every
   * weight.
   */
  double WEIGHT_LOWER_BOUND = 1e-6;
  double WEIGHT_UPPER_BOUND = 20.0;
  Functions functions = Functions.functions;

  Timer timer = null;
  Timer conditionalProbTimer_generalCase = null;
  Timer conditionalProbTimer_specialCase = null;

  /**
   * Each of the first two histograms has 25 bins over [0, 10) and records the negated weighted
   * score of each sampled word; the acceptance histogram records rates in [0, 1].
   */
  public IHistogram1D sampleProbStarHistogram = new Histogram1D("prob star histogram", 25, 0.0, 10.0);
  public IHistogram1D sampleProbStarShortHistogram = new Histogram1D("prob star histogram for one sample", 25, 0.0, 10.0);
  public IHistogram1D acceptanceHistogram = new Histogram1D("acceptance histogram", 25, 0.0, 1.0);

  static { 
    numberOfSegments = Alphabet.size; 
  }

  static boolean verbose = false;

  // set up the expectation graph, regularizer and sampler
  RandomField() {
    // All settings here are static fields read from UCLAPhonotacticLearner through the static
    // import.
    if (BUILD_EXPECTATION_GRAPH)
      G = ExpectationGraphBuilder.initialGraph(numberOfSegments);
    
    // Any REGULARIZER value other than "exponential" selects a zero-mean Gaussian.
    if (REGULARIZER.equals("exponential"))
      regularizer = new ExponentialRegularizer(ALPHA);
    else 
      regularizer = new GaussianRegularizer(0.0, SIGMA2);
    if (SAMPLE_TYPE.equals("graphical"))
      sampler = new GraphSampler();
    else 
      sampler = new SequentialSampler2();

    // Gives the sampler a reference back to this field, so it can read the current features and
    // weights.
    sampler.rf = this;
    mersenneTwister = new MersenneTwister(new Date());
    // The mean of 1.0 is only a starting value; getLengthDistribPoisson sets the mean before it
    // draws.
    poisson = new Poisson(1.0, mersenneTwister);

    timer = new Timer();

    // Replaces the initializer value of 10 with the global path-length limit.
    MAXIMUM_SAMPLE_LENGTH = MAXIMUM_PATH_LENGTH;
  }

  // set feature array and then allocate weight array
  public void setEval(RandomFieldFeature[] features) {
    // Each feature goes through addConstraint, so the graph is recompiled once per feature. The
    // weight vector is then rebuilt, and every weight becomes INITIAL_WEIGHT.
    for (int i = 0; i < features.length; i++)
      addConstraint(features[i]);
    lambda = DoubleFactory1D.dense.make(Eval.length);
    lambda.assign(INITIAL_WEIGHT);
  }

  // set weights
  public void setLambda(DoubleMatrix1D weights) { lambda = weights; }
  public void setSigma(Alphabet alphabet) { sigma = alphabet; }
  public void setCorpus(Corpus corpus) { this.corpus = corpus; }
 
  // add a constraint to the array and realize the new expectation graph
  public void addConstraint(RandomFieldFeature feature, double initialWeight) {
    // With the first feature, both arrays are created at length 1.
    if (Eval == null) {
      Eval = new RandomFieldFeature[] { feature };
      lambda = DoubleFactory1D.dense.make(1);
      lambda.set(0, initialWeight);
    }
    else {
      // Example: with 3 features, K_new is 4. Weights 0..2 are copied over, and initialWeight goes
      // into slot 3.
      int K_new = Eval.length + 1;
      // add to feature array
      RandomFieldFeature[] Eval_new = new RandomFieldFeature[K_new];
      System.arraycopy(Eval, 0, Eval_new, 0, K_new-1);
      Eval_new[K_new-1] = feature;
      Eval = Eval_new;
      // add to weight array
      DoubleMatrix1D lambda_new = DoubleFactory1D.dense.make(K_new);
      lambda_new.viewPart(0, K_new-1).assign(lambda);
      lambda_new.set(K_new-1, initialWeight);
      lambda = lambda_new;
    }
    // The cost is recorded whether or not a graph exists, so constraintCosts always matches Eval
    // in length.
    constraintCosts.add(feature.sizeOfStructuralDescription());
    // realize transducer
    if (G != null) {
      // When a graph exists, the feature must be a TierFeature, since its segments and projection
      // are what get compiled.
      TierFeature tierFeature = (TierFeature)feature;  // TODO: this cast is certainly inappropriate...
      System.out.println("Compiling new constraint " + tierFeature + " ...");
      // compile the conjoined constraint
      FSM constraintFSM = ConstraintCompiler3.compile(tierFeature.segments,
                                                     this.numberOfSegments,
                                                     tierFeature.projection);
      System.out.println("Intersecting the new constraint with the grammar ...");
      // intersect it with G
      G = ExpectationGraphBuilder.intersect(G, constraintFSM, lambda.size()-1);

      // rebuild G's index:
      // index transitions by "src" state, one [first, last] range per state
      transitions = G.transitions.toArray(new Transition[0]);
      if (transitionIndex == null)
        transitionIndex = new TreeMap<State,int[]>();
      else
        transitionIndex.clear();

      // One pass groups runs of equal source states. Example: sources A,A,B,C,C give A→[0,1],
      // B→[2,2], C→[3,4]. This relies on transitions that share a source being adjacent in
      // G.transitions.
      State q1 = transitions[0].src;
      State q2 = null;
      int startIndex = 0;
      int numberOfTransitions = transitions.length;
      for (int i=0; i < numberOfTransitions; i++) {
        q2 = transitions[i].src;
        if (!q1.equals(q2)){
          transitionIndex.put(q1, new int[]{ startIndex, i-1 });
          q1 = q2;
          startIndex = i;
        }
      }
      // Closes the final run, which the loop never flushes because no state change follows it.
      transitionIndex.put(q1, new int[]{ startIndex, numberOfTransitions-1 });

      System.out.println("expectation graph size: " + G.numberOfStates() + " states, " +
                         G.getTransitions().size() + " transitions");
    }
  }

  public void addConstraint(RandomFieldFeature feature) {
    addConstraint(feature, INITIAL_WEIGHT);
  }

  // utility method to delete the last constraint
  public void removeLastConstraint() {
    // Shrinks only Eval, lambda and constraintCosts; G and transitionIndex are not changed. Eval
    // must hold at least one feature.
    int K_new = Eval.length - 1;
    // shrink feature array
    RandomFieldFeature[] Eval_new = new RandomFieldFeature[K_new];
    System.arraycopy(Eval, 0, Eval_new, 0, K_new);
    Eval = Eval_new;
    // shrink weight array
    DoubleMatrix1D lambda_new = DoubleFactory1D.dense.make(K_new);
    lambda_new.assign(lambda.viewPart(0,K_new));
    lambda = lambda_new;
    // Removes by index, which is the last cost.
    constraintCosts.remove(K_new);
  }

  // reset the sample
  public void resetSample() {
    // Both branches copy the global sample. A null sample makes the next getRandomSample draw a
    // fresh one.
    if (UCLAPhonotacticLearner.sample != null)
      sample = UCLAPhonotacticLearner.sample;
    else
      sample = null;
  }
  
  // set all weights back to the initial weight by saving the old ones
  public void resetWeights() {
    // Keeps a copy of the weights in lambda_old, then overwrites lambda in place.
    lambda_old = lambda.copy();
    lambda.assign(INITIAL_WEIGHT);
  }
  
  // $e[k] = f_k(x)$ for weights k = 0,...,K.
  public DoubleMatrix1D scores(int[] config) {
    // The loop runs over lambda.size(), so it needs Eval and lambda to have the same length.
    if (Eval == null)
      return null;

    int len = lambda.size();
    double[] scores = new double[len];
    for (int k = len-1; k >= 0; k--)
      scores[k] = Eval[k].evaluate(config);

    return DoubleFactory1D.dense.make(scores);
  }

  // $e = lambda^T f(x)$.
  public double scoresDotWeights(int[] config) {
    // With no features the score is 1.0, so probStar gives exp(-1) rather than 1.
    if (Eval == null)
      return 1.0;

    int len = lambda.size();
    double score = 0.0;
    for (int k = len-1; k>= 0; k--) {
      score += (Eval[k].evaluate(config) * lambda.get(k));
    }

    return score;
  }

  // $exp(-lambda^T f(x))$.
  public double probStar(int[] config) {
    // Example: weights 2 and 0.5 with feature values 1 and 2 give a score of 3, so probStar is
    // exp(-3) ≈ 0.0498.
    return Math.exp(-scoresDotWeights(config));
  }

  // $exp(-lambda^T f(x))$ for an array of configurations.
  public DoubleMatrix1D probStar(int[][] configs) {
    int length = configs.length;
    double[] probStars = new double[length];
    for (int i = length-1; i >= 0; i--)
      probStars[i] = probStar(configs[i]);
    return DoubleFactory1D.dense.make(probStars);
  }

  // return conditional probabilities
  public double[] conditionalProb(int[] config, int length, int index){
    // With no features, returns all zeros, one per segment.
    if (Eval == null || Eval.length == 0) {
      return new double[sigma.segments.length];
    }
    // At index 1 the context is the single symbol 0; at any other index it is the two symbols just
    // before config[index].
    int[] leftContext;
    if (index == 1)
      leftContext = new int[]{0};
    else
      leftContext = new int[]{ config[index-2], config[index-1] };
    DoubleMatrix1D conditionalProb = DoubleFactory1D.dense.make(sigma.segments.length);
    DoubleMatrix1D conditionalScore_k = null;

    // For positions inside the word, adds each feature's per-segment score vector times its
    // weight. A feature that returns null adds nothing. At index == length, the word-final vectors
    // are used instead.
    if(index < length)
      for(int k=0; k<Eval.length; k++){
        conditionalScore_k = Eval[k].conditionalScore(leftContext);
        if (conditionalScore_k != null)
          conditionalProb.assign(conditionalScore_k, PlusMult.plusMult(lambda.get(k)));
      }
    if(index == length)
      for(int k=0; k<Eval.length; k++){
        conditionalScore_k = Eval[k].conditionalScoreWordFinal(leftContext);
        if (conditionalScore_k != null)
          conditionalProb.assign(conditionalScore_k, PlusMult.plusMult(lambda.get(k)));
      }
    // The results are exponentiated but not normalized, so the caller gets relative values, one
    // per segment.
    conditionalProb.assign(functions.exp);
    conditionalProb.set(0,0.0);// make routine end-in-state inaccessible!
    return conditionalProb.toArray();
  }

  /**
   * Ends the process when there is no expectation graph.
   */
  public double grammarCost() {
    if (G == null) {
      System.out.println("Error: cannot compute grammar cost without expectation graph");
      System.exit(1);
    }

    double value = 0.0;

    double ln2 = Math.log(2.0);

    // get cardinality of constraint set
    int cardCon = lambda.size();
    // cost of cardinality term + encoding term
    value += ((2.0 * Math.log(cardCon)/ln2) + 1.0);
    // cost of the constraints
    for (int i = 0; i < cardCon; i++)
      value += constraintCosts.get(i);
    System.out.print("graph cost = " + value);

    // Add on structural description cost of weights ONLY LOG, NOT SQUARED !
    value += regularizer.logValue(lambda) / ln2;
    System.out.println(", weight cost = " + value);

    return value;
  }

  /**
   * Returns the corpus cost in bits, −(Σ log p*(x) − N·log Z)/ln 2. Example: two words with scores
   * 1 and 3 and Z = 0.5 give (4 − 2·0.693)/0.693 ≈ 3.77 bits.
   */
  public double negLogProb(Corpus corp) {
    if (G == null) {
      System.out.println("Error: cannot track corpus probability without expectation graph");
      System.exit(1);
    }
    double value = 0.0;
    double ln2 = Math.log(2.0);
    double pstar = 0.0;

    // compute sum of scores
    for (int i = corp.data.length-1; i >= 0; i--)
      pstar += -scoresDotWeights(corp.data[i]);

    // compute Z = p(data)
    double Z = TrellisBestPath4.apply(G, lambda.toArray(), lambda.size()).p;

    // Z comes from the trellis over G with the current weights; each of the N words adds one log
    // Z.
    value -= (pstar - corp.data.length * Math.log(Z));
    value /= ln2;

    System.out.println("data cost = " + value);

    return value;
  }

  // ideally this would be true "description length", i.e., not negative, something we can minimize.

  public double objective(Corpus corp) { return negLogProb(corp) + grammarCost(); }

  // $e[k] = c(O), for k=0,...,K.
  public DoubleMatrix1D getEmpiricalCounts() {
    // Each feature's count over the whole corpus, multiplied by SCALE. The result is also stored
    // in the field.
    int len = lambda.size();
    empiricalCounts = DoubleFactory1D.dense.make(len);
    for (int k = len-1; k >= 0; k--)
      empiricalCounts.set(k, Eval[k].evaluate(corpus));
    empiricalCounts.assign(functions.mult(SCALE));
    return empiricalCounts;
  }

  // E[$f_k(x)]$, for k=0,...,K.
  public DoubleMatrix1D getExpectedCounts() {
    if (TRAIN_WITH_SAMPLING)
      return getExpectedCountsWithSample();
    else
      return getExpectedCountsWithGraph();
  }

  /**
   * Draws word lengths from a Poisson fitted to the corpus, samples words at each length, and sums
   * their feature vectors. The sum is then rescaled to corpus size. Example: 200 samples with a
   * total of 50 violations of a feature, a corpus of 1000 words and SCALE 1 give an expected count
   * of 250.
   */
  public DoubleMatrix1D getExpectedCountsWithSample() {
    DoubleMatrix1D expectedCounts;
    int len = lambda.size();
    int sample_size = 0;
    int samples_at_length = 0;

    expectedCounts= DoubleFactory1D.dense.make(len);
    DoubleMatrix1D scores = null;
    double scoresDotWeights = 0.0;

    int[] myLengthDistrib = getLengthDistribPoisson(corpus.lengthDistrib, TARGET_SAMPLE_SIZE);
    
    sampleProbStarShortHistogram.reset();
    for (int length = myLengthDistrib.length - 1; length >= 0; length--) {
      if (length > MAXIMUM_SAMPLE_LENGTH)
        continue;
      System.out.print(length + " ");
      samples_at_length = SAMPLES * myLengthDistrib[length];
      sampler.reset(length);
      for (int i = samples_at_length - 1; i >= 0; i--) {
        int[] configuration = sampler.nextSample();
        scores = scores(configuration);
        // An all-zero score vector adds nothing, so the addition is skipped for it.
        if (scores.cardinality() > 0) {
          expectedCounts.assign(scores, Functions.plus);
        }
        scoresDotWeights = scores.zDotProduct(lambda);
        sampleProbStarHistogram.fill(-scoresDotWeights);
        sampleProbStarShortHistogram.fill(-scoresDotWeights);
      }
      sample_size += samples_at_length;
      if (GUI) {
        sampleProbStarData.update(toBinHeights(sampleProbStarHistogram));
        sampleProbStarShortData.update(toBinHeights(sampleProbStarShortHistogram));
        acceptanceHistogram.fill(sampler.acceptances / sampler.metrop_iterations);
        acceptanceData.update(toBinHeights(acceptanceHistogram));
      }
    }
    System.out.println();
    // Multiplies first and then divides, which turns the sample sum into a per-word mean times
    // SCALE·corpus.size.
    expectedCounts.assign(Functions.mult(SCALE*corpus.size));
    expectedCounts.assign(Functions.div(sample_size));
    return expectedCounts;
  }

  public DoubleMatrix1D getExpectedCountsWithGraph() {
    // The trellis result is scaled by the same corpus.size·SCALE factor as in the sampling path.
    DoubleMatrix1D E = TrellisBestPath5.apply(this, G, lambda.toArray(), lambda.size(), getLengthDistrib(corpus.lengthDistrib, TARGET_SAMPLE_SIZE));
    E.assign(Functions.mult(corpus.size * SCALE));
    return E;
  }

  public Corpus getRandomSample() { return getRandomSample(false); }

  /**
   * Returns the cached sample when there is one; only resetSample can replace or clear it.
   * Otherwise draws words for each length, counts the n-grams of every projection, and can keep
   * the words themselves.
   */
  public Corpus getRandomSample(boolean keepSampleItems) {

    timer.reset();

    if (sample != null)
      return sample;    // SHORT-CIRCUIT !!!

    sample = new Corpus();
    int sample_size = 0;
    int samples_at_length = 0;

    // reuse (clear) the count arrays if possible
    if (sampleGramCounts == null)
      // keep the sample's gramCounts in this field so they can be reused across samples
      sampleGramCounts = sample.gramCounts;
    else {
      sample.gramCounts = sampleGramCounts;
      for (int proj = 0; proj < projections.length; proj++) {
        sampleGramCounts[proj].incrementTimestamp();
        sampleGramCounts[proj].prune();
      }
    }    

    int[] myLengthDistrib = getLengthDistrib(corpus.lengthDistrib, TARGET_SAMPLE_SIZE);
    timer.start();
    sampler.reset(); // reset() before resetTimers()
    sampler.resetTimers();

    int[] config = null;
    int[] configToKeep = null;
    // One reusable buffer per projection, MAXIMUM_WORD_LENGTH long, for the projected form of the
    // current word.
    int[][] config_ = new int[projections.length][MAXIMUM_WORD_LENGTH];

    LinkedList sampleList = null;
    if (keepSampleItems)
      sampleList = new LinkedList();

    // Lengths run from the longest down to 1. Length 0 is never sampled, and lengths above
    // MAXIMUM_SAMPLE_LENGTH are skipped.
    for (int length = myLengthDistrib.length - 1; length > 0; length--) {
      if (length > MAXIMUM_SAMPLE_LENGTH)
        continue;
      System.out.print(length + " ");
      samples_at_length = SAMPLES * myLengthDistrib[length];
      if (samples_at_length > 0)
        sampler.reset(length);
      for (int i = samples_at_length - 1; i >= 0; i--) {
        // APPENDING NEW SAMPLES HERE, 1 AT A TIME
        config = sampler.nextSample();
        // count the ngrams of each projection of the new sample
        for (int proj = projections.length-1; proj >= 0; proj--) {
          int projectedLength = projections[proj].projectInto(config, config_[proj]);
          // Counts the subsequences of the projected word, using only the projectedLength symbols
          // written into the buffer.
          sample.gramCounts[proj].incrementSubsequences(config_[proj], 0, projectedLength);
        }

        if (GUI) {
          double negScoreDotWeights = -sampler.getCurrentSampleScore();
          sampleProbStarHistogram.fill(negScoreDotWeights);
          sampleProbStarShortHistogram.fill(negScoreDotWeights);
        }
        if (keepSampleItems) {
          // Copied before storing, so the stored word does not share the array returned by
          // nextSample.
          configToKeep = new int[config.length];
          System.arraycopy(config, 0, configToKeep, 0, config.length);
          sampleList.add(configToKeep);
        }
      }
      sample_size += samples_at_length;
      if (GUI) {
        sampleProbStarData.update(toBinHeights(sampleProbStarHistogram));
        sampleProbStarShortData.update(toBinHeights(sampleProbStarShortHistogram));
        acceptanceHistogram.fill(sampler.acceptances / sampler.metrop_iterations);
        acceptanceData.update(toBinHeights(acceptanceHistogram));
      }
      System.out.println("acceptance rate: " + sampler.acceptances / (sampler.iterations));
    }
    sampler.reportTiming();
    System.out.println();

    timer.stop();

    if (keepSampleItems) {
      // convert sampleList to int [][]
      int[][] samples = new int[sampleList.size()][];
      for (int i = sampleList.size()-1; i >=0; i--)
        samples[i] = (int[])sampleList.get(i);
      sample.data = samples;
    }
    System.out.println("total number of samples: " + sample_size);

    // Stores the full length distribution, including lengths skipped by the cap, while size counts
    // only the words actually drawn.
    sample.lengthDistrib = myLengthDistrib;
    sample.size = sample_size;
    System.out.println("getRandomSample() time: " + timer.elapsedTime());
    return sample;
  }

  /**
   * Scales the corpus length counts by a whole-number factor to get near maximum. Above maximum it
   * divides by 2, 3, … until the sum is at or below it; below maximum it multiplies by 2, 3, …
   * until the sum is at or above it. Example: a sum of 1000 with maximum 300 tries /2 (500), then
   * /3 (333), then stops at /4 (250).
   */
  private int[] getLengthDistrib(int[] empiricalDistrib, int maximum) {

    DoubleMatrix1D d = DoubleFactory1D.dense.make(empiricalDistrib.length);
    for (int i = empiricalDistrib.length-1; i >= 0; i--)
      d.set(i, empiricalDistrib[i]);

    DoubleMatrix1D d_ = d.copy();
    int fraction = 1;
    if (d_.zSum() > maximum) { // if d_.zSum returns a sum greater than the threshold
      while (d_.zSum() > maximum) {
        // copy d to d_, and divide d_ by a successively larger fraction as long as the sum of d_ is still greater than the max
        d_ = d.copy();
        d_.assign(functions.div(++fraction));
      }
    } else if (d_.zSum() < maximum) {
      while (d_.zSum() < maximum) {
        d_ = d.copy();
        d_.assign(functions.mult(++fraction));
      }
    }
    // round up to whole counts
    d_.assign(functions.ceil);

    int[] lengthDistrib = new int[empiricalDistrib.length];
    for (int i = lengthDistrib.length-1; i >= 0; i--)
      lengthDistrib[i] = (int)d_.get(i);

    return lengthDistrib;
  }  

/**
 * The Poisson mean is the corpus's average word length. Draws are kept only when they fall between
 * 1 and the smaller of MAXIMUM_SAMPLE_LENGTH and the longest length seen in the corpus. Example:
 * counts [0,2,6,2] give a mean of 2.0 and a longest length of 3.
 */
private int[] getLengthDistribPoisson(int[] empiricalDistrib, int size) {
    double LAMBDA = 0.0;
    double N = 0.0;
    int maxlen = 0;
    for (int i = 0; i < empiricalDistrib.length; i++) {
      LAMBDA += empiricalDistrib[i] * i;
      N += empiricalDistrib[i];
      if (empiricalDistrib[i] > 0)
        maxlen = i;
    }
    LAMBDA /= N;
    poisson.setMean(LAMBDA);
    int[] lengthDistrib = new int[MAXIMUM_SAMPLE_LENGTH + 1];

    int len = 0;
    // i goes down only on accepted draws, so the loop stops after exactly size lengths have been
    // accepted.
    for (int i = size-1; i >= 0; ) {
      len = poisson.nextInt();
      if (len > 0 && len <= MAXIMUM_SAMPLE_LENGTH) {
        if (len <= maxlen) {
          lengthDistrib[len]++;
          i--;
        }
      }
    }
    return lengthDistrib;
}

  // return the number of arguments of this function
  public int getNumArguments() { return lambda.size(); }

  // return the lower bound of the i^th argument
  public double getLowerBound(int arg) { return WEIGHT_LOWER_BOUND; }
  
  // return the upper bound of the i^th argument
  public double getUpperBound(int arg) { return WEIGHT_UPPER_BOUND; }
  
  // no orthogonal hints are provided
  public OrthogonalHints getOrthogonalHints() { return null; }
  
  public double evaluate(double[] weights) {
    return 0.0;
  }

  /**
   * Fills gradient before returning the value of evaluate(weights).
   */
  public double evaluate(double[] weights, double[] gradient) {
    computeGradient(weights, gradient);
    return evaluate(weights);
  }

  /**
   * Writes the weights into lambda in place, so the sampler and the graph path both see them. The
   * gradient is observed minus expected plus the regularizer's gradient.
   */
  public void computeGradient(double[] weights, double[] gradient) {
    lambda.assign(weights);
    empiricalCounts = getEmpiricalCounts();
    expectedCounts = getExpectedCounts();
    DoubleMatrix1D grad = empiricalCounts.copy();
    grad.assign(expectedCounts, Functions.minus);
    DoubleMatrix1D reg = regularizer.grad(lambda);

    grad.assign(reg, Functions.plus);

    // Copies only gradient.length entries into the caller's array.
    System.arraycopy(grad.toArray(), 0, gradient, 0, gradient.length);
    if (verbose) {
      System.out.println("");
      System.out.println("W: " + lambda);
      System.out.println("O: " + empiricalCounts);
      System.out.println("E: " + expectedCounts);
      System.out.println("O-E: " + grad);
      System.out.println("reg: " + reg);
      System.out.println("gradient: " + grad);
    }
  }

  /**
   * Same as computeGradient but without the regularizer, and with the sign reversed, giving
   * expected minus observed.
   */
  public void computeGradientNoRegularizer(double[] weights, double[] gradient) {
    lambda.assign(weights);
    empiricalCounts = getEmpiricalCounts();
    expectedCounts = getExpectedCounts();
    DoubleMatrix1D grad = empiricalCounts.copy();
    grad.assign(expectedCounts, Functions.minus);
    grad.assign(Functions.mult(-1.0));
    System.arraycopy(grad.toArray(), 0, gradient, 0, gradient.length);
  }

  public void printConstraintsWithWeights() {
    int K = lambda.size();
    for (int k=0; k<K; k++)
      System.out.println(k + "\t" + Eval[k] + "\tweight=\t" + lambda.get(k));
  }

  /**
   * Turns each bin's entry count into one array slot, the form the GUI data updates take.
   */
  private double[] toBinHeights(IHistogram1D histogram) {
    int xBins = histogram.xAxis().bins();
    double[] array = new double[xBins];
    for (int j = xBins -1; j >= 0; j--)
      array[j] = histogram.binEntries(j);
    return array;
  }

}
