package o;

/**
 * A Data sink, accepts values and makes sense of them.
 */
public interface ValueSink {

    /**
     * Adds given values to the sink.
     *
     * @param values the values to add
     */
    void add(Value... values);

    /**
     * Whether the sink is valid.
     */
    boolean isValid();

    /**
     * Alias the datasink as name
     */
    void setName(String name);
}
