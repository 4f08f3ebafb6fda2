package evlavex.opt;

/** Sample: a class without a no-argument constructor. */
public class Problem {
    private final int size;

    public Problem(int size) {
        this.size = size;
    }
}
