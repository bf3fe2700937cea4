/*
 * Marks which segment indices a tier keeps; the constructor sets keeps[0] on the very array it is
 * given, so the caller's array changes too.
 */
package edu.ucla.uclapl;

// a tier: the segments that it keeps; the boundary always stays
public class Projection {

  boolean[] keeps;

  public Projection(boolean[] keeps) {
    this.keeps = keeps;
    keeps[0] = true;
  }

  // copies the config's segments that are on the tier into out and returns how many
  public int projectInto(int[] config, int[] out) {
    int n = 0;
    for (int s : config)
      if (keeps[s])
        out[n++] = s;
    return n;
  }
}
