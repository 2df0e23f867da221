package o;

import kotlinx.coroutines.flow.Flow;

/**
 * Adds no members of its own; it only narrows Flow.
 */
public interface ExtendedCallback extends Flow
{
}
