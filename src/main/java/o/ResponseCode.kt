/*
 * Combines the parent-reference entity and message format interfaces into one type without adding
 * members.
 */
package o

interface ResponseCode : ParentReferenceEntity, MsgFormat
