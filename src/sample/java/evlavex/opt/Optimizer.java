package evlavex.opt;

/** Sample: a class whose setters take each of the other types. */
public class Optimizer {
    private Solver solver;
    private Heuristic heuristic;
    private Logger logger;
    private Problem problem;
    private int iterations;
    private String name;

    public void setSolver(Solver solver) {
        this.solver = solver;
    }

    public void setHeuristic(Heuristic heuristic) {
        this.heuristic = heuristic;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setProblem(Problem problem) {
        this.problem = problem;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Skipped by the analysis, as every setter whose name holds "referencesolver".
    public void setReferenceSolver(Solver solver) {
        this.solver = solver;
    }
}
