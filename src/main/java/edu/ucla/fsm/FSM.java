/*
 * Holds an automaton as a start state, final states and a flat transition list; newState hands out
 * ids 0, 1, ..., so numberOfStates can size arrays indexed by State.id.
 */
package edu.ucla.fsm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FSM {

  public State start = null;
  public Set<State> finals = new HashSet<State>();
  public List<Transition> transitions = new ArrayList<Transition>();
  int states = 0;

  // states are numbered 0, 1, ... in the order they are made
  public State newState() { return new State(states++); }

  public List<Transition> getTransitions() { return transitions; }

  public int numberOfStates() { return states; }
}
