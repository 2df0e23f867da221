/*
 * Contract with prepare, suspending deleteFolder and cancel operations, each returning Any.
 */
package app

public interface GroupDeleter {
    public suspend fun deleteFolder(props: GroupDeleteProps): Any

    public fun prepare(props: GroupDeleteProps): Any

    public fun cancel() : Any
}
