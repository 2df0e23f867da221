package app

/** Marks the constructor the dependency graph builds the class with. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CONSTRUCTOR)
annotation class ConstructorAnnotation

/** Marks a class that is visible to the dependency graph. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class VisibleMarker
