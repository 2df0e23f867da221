package o;

/**
 * Interface ~ allow to print additional context around current exception.
 */
public interface ContextFormatter {
    /**
     * Format given input
     *
     * @param input Message to print
     * @return Message which included context of the exception.
     */
    public String format(String input);
}
