package evlavex.opt;

/** Sample: an implementation of Solver. */
public class ExactSolver implements Solver {
}
