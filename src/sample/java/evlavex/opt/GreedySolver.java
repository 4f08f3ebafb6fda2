package evlavex.opt;

/** Sample: an implementation of Solver. */
public class GreedySolver implements Solver {
}
