/*
 * Returns what the request's IconCompatParcelizer gives for the key "coil#css", cast to a nullable
 * String, so a non-null value that is not a String fails the cast.
 */
@file:JvmName("trace")

package o

fun read(request: set_authorizer): String? {
    return request.IconCompatParcelizer("coil#css") as String?
}
