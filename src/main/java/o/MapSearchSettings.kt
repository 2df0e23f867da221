package o

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Which kinds of maps the map search ([MapSearchFragment]) lists: map files, online maps and web
 * services; all of them at first.
 */
class MapSearchSettings : ViewModel() {

    private val localMaps = MutableLiveData(true)
    private val onlineMaps = MutableLiveData(true)
    private val webServices = MutableLiveData(true)

    fun localMaps(): LiveData<Boolean> = localMaps

    fun onlineMaps(): LiveData<Boolean> = onlineMaps

    fun webServices(): LiveData<Boolean> = webServices
}
