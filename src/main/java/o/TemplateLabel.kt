package o

/**
 * Base of the e-bike's characteristic handler [CharacteristicHandler]; the handler calls none of
 * its members, so it holds none.
 */
abstract class TemplateLabel
