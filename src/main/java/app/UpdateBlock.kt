/*
 * A content block whose update suspends and returns a Boolean.
 */
package app

interface UpdateBlock : ContentBlock {

    suspend fun update(): Boolean
}
