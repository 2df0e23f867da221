package o

import androidx.lifecycle.ViewModel

/** Model of the store's routes page (`StoreRoutesFragment`); it holds nothing the page reads yet. */
class StoreRoutesModel : ViewModel()
