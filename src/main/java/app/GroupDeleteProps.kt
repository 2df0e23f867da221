package app

/**
 * What a [GroupDeleter] is asked to prepare and delete: a folder of items.
 */
interface GroupDeleteProps
