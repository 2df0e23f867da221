/*
 * Adds no members; every ActivatedInfo is simply a LicenseInfoEntity.
 */
package app

interface ActivatedInfo : LicenseInfoEntity
