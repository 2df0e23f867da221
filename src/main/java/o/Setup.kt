package o

/**
 * The setup that a [SetupEntry] belongs to; every entry creates its own.
 */
class Setup
