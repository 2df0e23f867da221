/*
 * Invokable adds nothing of its own beyond Callbacks.Base.
 */
package app

interface Invokable : Callbacks.Base
