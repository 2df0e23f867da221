/*
 * Empty marker interface that only inherits the contract of ParentReferenceEntity.
 */
package o

interface MimeType : ParentReferenceEntity {

}
