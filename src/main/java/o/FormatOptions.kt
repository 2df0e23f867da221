package o

/**
 * Options of an attribute that its formatter (see [AttributesFormatter]) reads while turning the
 * attribute's value into display text; formatters that need none get null.
 */
interface FormatOptions
