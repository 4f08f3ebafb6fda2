package evlavex.opt;

/** Sample: a subclass of LocalSearch. */
public class TabuSearch extends LocalSearch {
}
