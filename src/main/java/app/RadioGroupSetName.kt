package app

/** Radio buttons of which one is checked ([o.RadioGroupSet]), under the package some screens import. */
typealias RadioGroupSet = o.RadioGroupSet
