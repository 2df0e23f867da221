package o;

/**
 * Adds no members of its own; it only narrows BaseCallback2.
 */
public interface ExtendedCallback extends BaseCallback2
{
}
