package evlavex.opt;

/** Sample: the direct subclass of Heuristic. */
public class LocalSearch extends Heuristic {
}
