/*
 * Renders a subscription's state for a voucher detail, keeps position and enabled in cells, and
 * bumps a counter when the subscription changes. applyDetail records the count it rendered at, so
 * the counter moves at most once between renders.
 */
package o

class Coordinates(timeProvider: PurchaseTime = PurchaseTime()) : AbstractCell() {

    private val positionState = cellOf(UserProfileDto.Default)
    private val enabledState = cellOf(false)
    val subscription = SubscriptionState(timeProvider)
    private val counter = ActivityKeyboardImpl.create(0)
    /**
     * Set through setToken; while it is null, applyDetail falls back to the subscription's default
     * token.
     */
    private var token: Token? = null
    private var scale = 1f
    /**
     * Starts at -1 against a counter that starts at 0, so no change bumps the counter until
     * something has rendered.
     */
    private var lastCount: Int = -1

    /**
     * Example: after a render at count 3, the first change sets 4; later changes see 3 != 4 and do
     * nothing until applyDetail runs again.
     */
    init {
        // bump the counter only while the last applied count is still current
        subscription.setOnChanged { if (lastCount == mediaItemCount) setCount(mediaItemCount + 1) }
    }

    var position: UserProfileDto
        get() = positionState.get()
        set(scale) = positionState.set(scale)

    var enabled: Boolean
        get() = enabledState.get()
        set(scale) = enabledState.set(scale)

    var listener: OnChangeListener? = null

    override fun setScale(scale: Float): Boolean {
        this.scale = scale
        return true
    }

    override fun setToken(token: Token): Boolean {
        this.token = token
        return true
    }

    fun setSubscriptionToken(id: Token) = subscription.setToken(id)

    fun setSubscriptionTime(l: Long) = subscription.setTime(l)

    fun setSubscriptionName(s: String) = subscription.setName(s)

    override fun applyDetail(log: VoucherDetail) {
        val state = subscription
        val token = token ?: subscription.defaultToken()

        if (enabled && log.layoutDirection() == setMinOffset.Rtl) {
            val localTime = log.duration()
            val animator = log.purchase()
            val time = animator.time()

            animator.lock().acquire()

            // mirror horizontally for right-to-left layouts
            animator.animator().setProgress(-1f, 1f, localTime)
            state.render(log, scale, token)

            animator.lock().release()
            // Restores the purchase time read before the lock, so its time after this branch
            // matches its time before it.
            animator.setTime(time)
        } else {
            state.render(log, scale, token)
        }

        lastCount = mediaItemCount
    }

    override fun position() = position

    private val mediaItemCount get() = counter.count()

    private fun setCount(i: Int) {
        counter.setValue(i)
    }

}
