package o

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A number a screen observes (written from the calls of [ProjectImportController], where it holds
 * the coordinate system of the project being made or edited), starting at [initial]; it may be
 * set from any thread.
 */
class ProgressHolder2(initial: Int) : MutableLiveData<Int>(initial) {

    public override fun setValue(value: Int?) {
        if (Looper.myLooper() == Looper.getMainLooper()) super.setValue(value) else postValue(value)
    }
}
