/*
 * Holds the training words, their length counts and, for each tier, a trie of projected 1- to
 * 3-gram counts. The no-argument constructor sizes gramCounts from the current projections, so
 * every constraint tier must exist before a Corpus is made.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.*;

public class Corpus {

  int[][] data = null;          // each word as {0, s1, ..., sn, 0}
  int size = 0;                 // words
  int[] lengthDistrib = null;   // words of each length, in segments
  UpdatableIntTrie[] gramCounts; // one a projection

  public Corpus() {
    gramCounts = new UpdatableIntTrie[projections.length];
    for (int proj = 0; proj < projections.length; proj++)
      gramCounts[proj] = new UpdatableIntTrie();
  }

  public Corpus(int[][] words) {
    this();
    data = words;
    size = words.length;
    int longest = 0;
    for (int[] word : words)
      longest = Math.max(longest, word.length - 2);
    lengthDistrib = new int[longest + 1];
    // One scratch buffer serves every word and tier; projectInto returns how many of its slots are
    // valid.
    int[] projected = new int[MAXIMUM_WORD_LENGTH];
    for (int[] word : words) {
      lengthDistrib[word.length - 2]++;
      for (int proj = 0; proj < projections.length; proj++)
        gramCounts[proj].incrementSubsequences(projected, 0, projections[proj].projectInto(word, projected));
    }
  }
}
