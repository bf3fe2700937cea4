/*
 * Builds, breadth-first over bit sets of matched prefixes, a deterministic automaton that puts
 * violation 1.0 on each transition completing the constraint's class sequence on its tier; each
 * new bit set becomes one state and is expanded once.
 */
package edu.ucla.uclapl;

import static edu.ucla.uclapl.UCLAPhonotacticLearner.projections;

import edu.ucla.fsm.FSM;
import edu.ucla.fsm.State;
import edu.ucla.fsm.Transition;

import java.util.ArrayDeque;
import java.util.HashMap;

public class ConstraintCompiler3 {

  // a deterministic automaton that counts the constraint's matches on its tier;
  // a state is the set of prefix lengths j of the classes that match at the end
  // of the tier read so far, as bit j (bit 0, the empty prefix, always holds)
  public static FSM compile(boolean[][] segments, int numberOfSegments, int projection) {
    int m = segments.length;
    boolean[] tier = projections[projection].keeps;
    FSM C = new FSM();
    HashMap<Integer,State> states = new HashMap<Integer,State>();
    ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
    C.start = C.newState();
    states.put(1, C.start);
    queue.add(1);
    while (!queue.isEmpty()) {
      int prefixes = queue.poll();
      State src = states.get(prefixes);
      for (int s = 0; s < numberOfSegments; s++) {
        int next = prefixes;
        double violation = 0.0;
        // Off-tier segments keep the state and cost nothing; an on-tier segment restarts from bit
        // 0 and extends each held prefix j whose class j contains it.
        if (tier[s]) {
          next = 1;
          for (int j = 0; j < m; j++)
            if ((prefixes >> j & 1) == 1 && segments[j][s]) {
              if (j + 1 == m)
                violation = 1.0;
              else
                next |= 1 << (j + 1);
            }
        }
        State dst = states.get(next);
        if (dst == null) {
          dst = C.newState();
          states.put(next, dst);
          queue.add(next);
        }
        C.transitions.add(new Transition(src, dst, s, new double[] { violation }));
      }
    }
    return C;
  }
}
