/*
 * Builds a comma-separated debug line from this Uri's full string and its authority, fragment,
 * scheme, host, port, query and path segments.
 */
package o

import android.net.Uri

/**
 * Describes the components of this uri.
 */
fun Uri.describe(): String {
    val sb = StringBuilder()
    sb.append("Uri: ").append(this)
    sb.append(", ")
    sb.append("authority: ").append(authority).append(", ")
    sb.append("fragment: ").append(fragment).append(", ")
    sb.append("scheme: ").append(scheme).append(", ")
    sb.append("host: ").append(host).append(", ")
    sb.append("port: ").append(port).append(", ")
    sb.append("query: ").append(query).append(", ")
    sb.append("segments: ").append(pathSegments)
    return sb.toString()
}
