package evlavex.opt;

/** Sample: an abstract class with one direct subclass. */
public abstract class Heuristic {
}
