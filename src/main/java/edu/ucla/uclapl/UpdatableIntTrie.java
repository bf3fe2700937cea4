/*
 * Counts contiguous 1- to 3-grams in a trie keyed by symbol and reuses nodes across generations:
 * incrementTimestamp starts a new generation, a node touched again resets its count before adding,
 * and count ignores nodes with an old stamp, so stale counts read as 0 without clearing the trie.
 * prune removes those nodes outright.
 */
package edu.ucla.uclapl;

import java.util.HashMap;
import java.util.Map;

// counts of int sequences of length 1 to 3; the counts of an earlier generation read as 0
public class UpdatableIntTrie {

  int timestamp = 0;
  Node root = new Node();

  class Node {
    int count = 0;
    /**
     * A new node takes the generation current when it is made, so it starts valid with count 0.
     */
    int stamp = timestamp;
    HashMap<Integer,Node> children = new HashMap<Integer,Node>();
  }

  // adds one to each contiguous subsequence of seq[start..end) of length 1 to 3
  public void incrementSubsequences(int[] seq, int start, int end) {
    for (int i = start; i < end; i++) {
      Node node = root;
      for (int j = i; j < end && j < i + 3; j++) {
        node = node.children.computeIfAbsent(seq[j], s -> new Node());
        if (node.stamp != timestamp) {
          node.stamp = timestamp;
          node.count = 0;
        }
        node.count++;
      }
    }
  }

  public void incrementTimestamp() { timestamp++; }

  // drops the nodes that the current generation has not touched
  public void prune() { prune(root); }

  void prune(Node node) {
    node.children.values().removeIf(child -> child.stamp != timestamp);
    for (Node child : node.children.values())
      prune(child);
  }

  // the total count of the sequences whose i-th symbol is in classes[i]
  public int count(boolean[][] classes) { return count(root, classes, 0); }

  int count(Node node, boolean[][] classes, int depth) {
    if (depth == classes.length)
      return node.count;
    int total = 0;
    // Each level follows only children whose symbol lies in that level's class, so e.g. [p,t][a]
    // sums the counts of pa and ta.
    for (Map.Entry<Integer,Node> child : node.children.entrySet())
      if (child.getValue().stamp == timestamp && classes[depth][child.getKey()])
        total += count(child.getValue(), classes, depth + 1);
    return total;
  }
}
