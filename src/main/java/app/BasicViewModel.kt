/*
 * A concrete view model with nothing beyond its base class.
 */
package app

import o.BaseViewModel

class BasicViewModel : BaseViewModel()
