/*
 * Abstract exception type; only subclasses can construct it, and each passes false and null to
 * RelinquishFileMembershipErrorException.
 */
package o

abstract class RemoveFileMemberErrorException protected constructor() : RelinquishFileMembershipErrorException(false, null)
