package o

/**
 * Host of a queued action's button in the tasks list (the action fills the button it is given).
 */
interface ToolbarRect
