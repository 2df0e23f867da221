/*
 * A factory that identifies a resource by package name, resource id and density.
 */
package o

class ResourceConfig(
    private val packageName: String,
    private val resId: Int,
    val density: Int,
) : Resource.Factory()
