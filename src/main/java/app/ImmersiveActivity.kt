package app

/**
 * An activity that may show its content in immersive mode, with the system bars hidden: the app's
 * activities on [o.CoreActivity] (its `isImmersiveMode`).
 */
typealias ImmersiveActivity = o.CoreActivity
