/*
 * Fetches a voucher by reference and later writes its key through RootWriter, reporting each step
 * in its own state holder: voucherState for the fetch and loadState for the write. load and
 * refresh each start a new thread. refresh works only after load has posted a Success; otherwise
 * it records an error on loadState.
 */
package o

import org.greenrobot.eventbus.EventBus
import o.VoucherLiveData as StateHolder

class VoucherLoader : BaseLoader() {

    val voucherState: StateHolder<Voucher> = StateHolder()
    val loadState: StateHolder<Unit> = StateHolder()

    fun load(ref: String) = Thread { fetchVoucher(this, ref) }.start()

    private fun fetchVoucher(
        listener: VoucherLoader,
        ref: String
    ) {
        // Resetting first clears any earlier voucher before the callback posts a new result or
        // error.
        listener.voucherState.reset()
        ApiClient.instance.fetchVoucher(ref, object : VoucherCallback<Voucher> {
            override fun onSuccess(voucher: Voucher) {
                listener.voucherState.postValue(VoucherState.Success(voucher))
            }
            override fun onError(error: ErrorResult) {
                listener.voucherState.setError(error)
            }
        })
    }

    fun refresh() = Thread { refreshVoucher(this) }.start()

    private fun refreshVoucher(listener: VoucherLoader) {
        // Needs a Loaded voucher. Otherwise loadState tells the error and nothing is written.
        val voucher = (listener.voucherState.current() as? VoucherState.Success)?.value
            ?: return listener.loadState.setError(ErrorResult.create(-1, "Voucher not loaded"))

        listener.loadState.reset()
        RootWriter.instance().write(voucher.key, object : RootWriter.WriteListener() {
            override fun onSuccess(data: Any) {
                // publish event about ready voucher
                EventBus.getDefault().post(VoucherEvent.VoucherReady(voucher))
                // The event and the change notification go out before loadState turns Success, so
                // listeners have already been told by the time it does.
                ChangeNotifier.instance.notifyChanged()

                // mark as loaded
                listener.loadState.postValue(VoucherState.Success(Unit))
            }

            override fun onError(errorCode: Int) {
                // fired whenever there is an error
                listener.loadState.setError(ErrorResult(errorCode, ""))
            }
        })
    }
}
