package o

/** Marks a class that works with the system accessibility service. */
interface AccessibilityAware
