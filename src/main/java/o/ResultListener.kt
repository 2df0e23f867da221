/*
 * Callback that receives a chosen SourceIcon; being a fun interface, it can be given as a lambda.
 */
package o

fun interface ResultListener {

    fun onResult(icon: SourceIcon)
}
