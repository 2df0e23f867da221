/*
 * Interface supplying a read-graph context, a cycle strategy and a filter graph.
 */
package o

interface EnvironmentFilter {
    fun getFilterGraphContext(): ReadGraph
    fun getCycleStrategy(): CycleStrategy
    fun getFilterGraph(): FilterGraph
}
