package app

/**
 * Lists the three positions a sheet can rest in.
 */
public enum class SheetValue {
  Hidden,
  Expanded,
  PartiallyExpanded,
}
