/*
 * Declares a suspending contract for a data group whose queries, statistics and output operations
 * all return their payload wrapped in a TaskResult, so every call must be made from a coroutine.
 */
package app

interface DataGroup {
    
    suspend fun getInfo(data: GroupQuery): TaskResult<GroupInfo>
    
    suspend fun getFilteredInfo(timeFilter: TimeFilter): TaskResult<GroupInfo>
    
    suspend fun getChildren(): TaskResult<Array<GroupChild>>
    
    suspend fun getStats(data: GroupFilter): TaskResult<GroupStats>
    
    suspend fun writeOutput(output: GroupOutput): TaskResult<Unit>
    
    suspend fun collectTags(criticalTags: CriticalTagSet): TaskResult<Unit>
}
