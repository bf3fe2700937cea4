/*
 * A numbered automaton state whose equality, hash and order go by id alone, so separate objects
 * with one id count as one state.
 */
package edu.ucla.fsm;

public class State implements Comparable<State> {

  public final int id;

  public State(int id) { this.id = id; }

  public int compareTo(State other) { return Integer.compare(id, other.id); }

  public boolean equals(Object other) { return other instanceof State && ((State)other).id == id; }

  public int hashCode() { return id; }
}
