package o

// Types that AccountServices names beside the library's data source; nothing calls a member of
// them.

/** Client of the account web service. */
interface AccountServiceApi

/** Account data source. */
interface AccountDataSource

/** Account data source of AccountServices. */
class AccountRepository : AccountDataSource
