/*
 * Declares an interface with no members, so it serves only as a type marker.
 */
package o

interface ActionDownloadHgt
