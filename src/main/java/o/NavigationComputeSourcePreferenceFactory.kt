/*
 * Creates the navigation compute source setting once, on first access.
 */
package o

val sourcePreference by lazy {
    NavigationComputeSourcePreference()
}
