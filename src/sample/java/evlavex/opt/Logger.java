package evlavex.opt;

/** Sample: an interface that nothing implements. */
public interface Logger {
}
