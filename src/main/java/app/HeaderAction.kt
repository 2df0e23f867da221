/*
 * Declares a marker interface with no members for header actions.
 */
package app

interface HeaderAction
