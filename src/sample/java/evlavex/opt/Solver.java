package evlavex.opt;

/** Sample: an interface with two implementations. */
public interface Solver {
}
