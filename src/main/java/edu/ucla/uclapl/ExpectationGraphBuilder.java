/*
 * Builds the expectation graph: initialGraph accepts every word framed by boundaries, and
 * intersect forms its product with one compiled constraint automaton, appending that constraint's
 * violation count. Intersecting with constraints 0, 1, 2, ... in turn therefore yields transitions
 * carrying one violation entry per constraint. outgoing groups transitions by source so the
 * product only pairs arcs leaving the current state pair, and only pairs with equal labels become
 * product arcs.
 */
package edu.ucla.uclapl;

import edu.ucla.fsm.FSM;
import edu.ucla.fsm.State;
import edu.ucla.fsm.Transition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExpectationGraphBuilder {

  // the automaton of all words: start -#-> middle -s-> middle -#-> final
  public static FSM initialGraph(int numberOfSegments) {
    FSM G = new FSM();
    G.start = G.newState();
    State middle = G.newState();
    State end = G.newState();
    G.finals.add(end);
    G.transitions.add(new Transition(G.start, middle, 0, new double[0]));
    for (int s = 1; s < numberOfSegments; s++)
      G.transitions.add(new Transition(middle, middle, s, new double[0]));
    G.transitions.add(new Transition(middle, end, 0, new double[0]));
    return G;
  }

  // the product of G and C over the pairs of states reachable from the start;
  // each transition gets G's violations with C's count in entry k
  public static FSM intersect(FSM G, FSM C, int k) {
    HashMap<State,List<Transition>> gOut = outgoing(G);
    HashMap<State,List<Transition>> cOut = outgoing(C);
    FSM product = new FSM();
    HashMap<Long,State> states = new HashMap<Long,State>();
    ArrayDeque<State[]> queue = new ArrayDeque<State[]>();
    product.start = product.newState();
    states.put(key(G.start, C.start), product.start);
    queue.add(new State[] { G.start, C.start });
    // transitions go in by source, as each pair leaves the queue
    while (!queue.isEmpty()) {
      State[] pair = queue.poll();
      State src = states.get(key(pair[0], pair[1]));
      // Only G's finals are consulted; C's finals play no part in the product.
      if (G.finals.contains(pair[0]))
        product.finals.add(src);
      for (Transition g : gOut.getOrDefault(pair[0], List.of()))
        for (Transition c : cOut.getOrDefault(pair[1], List.of())) {
          if (g.label != c.label)
            continue;
          State dst = states.get(key(g.dst, c.dst));
          if (dst == null) {
            dst = product.newState();
            states.put(key(g.dst, c.dst), dst);
            queue.add(new State[] { g.dst, c.dst });
          }
          // copyOf pads G's vector with zeros to k+1 entries, so entry k lands just after G's
          // entries when k equals their number; e.g. G with 2 entries and k=2 gives {v0, v1, c}.
          double[] violations = Arrays.copyOf(g.violations, k + 1);
          violations[k] = c.violations[0];
          product.transitions.add(new Transition(src, dst, g.label, violations));
        }
    }
    return product;
  }

  /**
   * Packs both ids into one long, G's in the high 32 bits; ids are non-negative, so the OR never
   * mixes them.
   */
  static long key(State g, State c) { return ((long)g.id << 32) | c.id; }

  static HashMap<State,List<Transition>> outgoing(FSM M) {
    HashMap<State,List<Transition>> out = new HashMap<State,List<Transition>>();
    for (Transition t : M.transitions)
      out.computeIfAbsent(t.src, q -> new ArrayList<Transition>()).add(t);
    return out;
  }
}
