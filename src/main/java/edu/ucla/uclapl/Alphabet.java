/*
 * Maps the segment symbols of the training words to indices, with the word boundary "#" fixed at 0
 * and the rest in sorted order, and encodes words as index arrays framed by boundaries. Making one
 * also resets the static size and current fields and replaces projections with a single tier that
 * keeps every segment, so it must come before any constraint parsing that adds tiers.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.projections;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class Alphabet {

  static int size;         // segments, boundary included
  static Alphabet current; // the last alphabet made, for spelling constraints

  String[] segments;       // index 0 is the word boundary
  HashMap<String,Integer> index = new HashMap<String,Integer>();

  // the symbols of the words, with the default tier that keeps them all
  public Alphabet(List<String[]> words) {
    TreeSet<String> symbols = new TreeSet<String>();
    for (String[] word : words)
      symbols.addAll(Arrays.asList(word));
    // Removing "#" first keeps the boundary out of the sorted block, so it never gets a second
    // index; e.g. words {b,a} and {a,c} give # a b c as 0 to 3.
    symbols.remove("#");
    segments = new String[symbols.size() + 1];
    segments[0] = "#";
    System.arraycopy(symbols.toArray(), 0, segments, 1, symbols.size());
    for (int s = 0; s < segments.length; s++)
      index.put(segments[s], s);
    size = segments.length;
    current = this;
    boolean[] all = new boolean[size];
    Arrays.fill(all, true);
    projections = new Projection[] { new Projection(all) };
  }

  public int index(String symbol) {
    Integer s = index.get(symbol);
    if (s == null)
      throw new IllegalArgumentException("unknown segment: " + symbol);
    return s;
  }

  // a word as {0, s1, ..., sn, 0}
  public int[] encode(String[] word) {
    int[] config = new int[word.length + 2];
    for (int i = 0; i < word.length; i++)
      config[i+1] = index(word[i]);
    return config;
  }

  // the segments of a set from the given index on, e.g. "p,t,k"
  String spell(boolean[] set, int from) {
    StringBuilder b = new StringBuilder();
    for (int s = from; s < set.length; s++)
      if (set[s])
        b.append(b.length() > 0 ? "," : "").append(segments[s]);
    return b.toString();
  }
}
