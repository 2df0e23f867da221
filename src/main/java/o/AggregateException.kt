/*
 * Builds SSLConfig.LoadException values by wrapping a Profile in an InvalidAccessTokenException
 * together with an Int, a Boolean flag and a Long delay in milliseconds.
 */
@file:JvmName("AggregateException")

package o

/**
 * Profile receives the config argument ahead of the duration, the reverse of this function's
 * parameter order.
 */
fun newLoadException(
    message: String,
    dbxException: DeleteFileRequestErrorException,
    progress: List<NoThrowOutputStream.HiddenException.Entry<ModifyTemplateErrorException>>,
    uploadSessionOffset: List<NoThrowOutputStream.HiddenException.Entry<DeleteManualContactsErrorException>>,
    evidence: Int,
    pkgInstaller: Boolean,
    bootingDelayMs: Long,
    localCode: ZoomTransitionDuration,
    obfuscated: RelinquishFileMembershipErrorException.Config
): SSLConfig.LoadException {
    return (InvalidAccessTokenException(
        Profile(
            message,
            dbxException,
            progress,
            uploadSessionOffset,
            obfuscated,
            localCode
        ), evidence, pkgInstaller, bootingDelayMs
    ))
}

fun newLoadExceptionFrom(mapperException: DbxClientV1.IODbxException, evidence: Int, pkgInstaller: Boolean, bootingDelayMs: Long): SSLConfig.LoadException {
    // The cast throws ClassCastException unless the given exception is in fact a Profile.
    return (InvalidAccessTokenException(
        mapperException as Profile, evidence, pkgInstaller, bootingDelayMs))
}
