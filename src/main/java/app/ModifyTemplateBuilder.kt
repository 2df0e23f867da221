/*
 * Accumulates the values of a `ModifyTemplate` in private mutable properties and passes them
 * positionally to its constructor when `build()` is called. Both ids default to
 * `IdSource.defaultId()`. The two timestamps default to separate `SystemTime.now()` calls made
 * when the builder is constructed, and every other field starts as null. Each setter overwrites
 * one field and can be called in any order or repeatedly, with the last value winning. Setters
 * take non-null values, so a field cannot be reset to null once set.
 */
package app

/**
 * Collects the values of a [ModifyTemplate] before it is created.
 */
class ModifyTemplateBuilder private constructor(
    private var id: Long = IdSource.defaultId(),
    private var timeCreated: Long = SystemTime.now(),
    private var addSecondaryEmails: AddSecondaryEmailsErrorException? = null,
    private var transferFolder: TransferFolderErrorException? = null,
    private var updateFolderMember: UpdateFolderMemberErrorException? = null,
    private var relinquishFileMembership: RelinquishFileMembershipErrorException? = null,
    private var name: String? = null,
    private var timeUpdated: Long = SystemTime.now(),
    private var streamRead: StreamReadException? = null,
    private var settings: TemplateSettings? = null,
    private var facebookDialog: FacebookDialogException? = null,
    private var parentId: Long = IdSource.defaultId(),
    private var links: TemplateLinks? = null,
    private var extras: TemplateExtras? = null
) {

    fun setId(id: Long) {
        this.id = id
    }

    /**
     * Defaults are evaluated left to right, so the default `timeCreated` is read before the
     * default `timeUpdated` and may differ from it slightly.
     */
    fun setTimeCreated(timeCreated: Long) {
        this.timeCreated = timeCreated
    }

    fun setAddSecondaryEmails(addSecondaryEmails: AddSecondaryEmailsErrorException) {
        this.addSecondaryEmails = addSecondaryEmails
    }

    fun setTransferFolder(transferFolder: TransferFolderErrorException) {
        this.transferFolder = transferFolder
    }

    fun setUpdateFolderMember(updateFolderMember: UpdateFolderMemberErrorException) {
        this.updateFolderMember = updateFolderMember
    }

    /**
     * If this is never called, `name` reaches `build()` as null.
     */
    fun setName(name: String) {
        this.name = name
    }

    fun setTimeUpdated(timeUpdated: Long) {
        this.timeUpdated = timeUpdated
    }

    fun setStreamRead(streamRead: StreamReadException) {
        this.streamRead = streamRead
    }

    fun setSettings(settings: TemplateSettings) {
        this.settings = settings
    }

    /**
     * An unset parent keeps `IdSource.defaultId()`, the same default used for `id`.
     */
    fun setParentId(parentId: Long) {
        this.parentId = parentId
    }

    fun setLinks(links: TemplateLinks) {
        this.links = links
    }

    fun setExtras(extras: TemplateExtras) {
        this.extras = extras
    }

    /**
     * Creates a [ModifyTemplate] from the collected values.
     */
    fun build(): ModifyTemplate {
        // The arguments are positional and must follow the constructor's parameter order; swapping
        // two `Long` values such as `id` and `parentId` would still compile. Each call creates a
        // new instance from the current values, so the builder can be reused.
        return ModifyTemplate(
            id,
            timeCreated,
            addSecondaryEmails,
            transferFolder,
            updateFolderMember,
            relinquishFileMembership,
            name,
            timeUpdated,
            streamRead,
            settings,
            facebookDialog,
            parentId,
            links,
            extras
        )
    }
}
