package o

import kotlin.math.ceil

class SubscriptionState(
    private val skuDetailsFetchState: getPurchaseTime
) : setProductId() {

    /**
     * Invalidation of the source only marks the cache stale and notifies the callback; the content
     * is rebuilt on the next render.
     */
    init {
        // regenerate content once the source is invalidated
        skuDetailsFetchState.setInvalidateListener { onItemReceived() }
    }

    /**
     * Name of this item.
     */
    private var purchaseDetails: String = ""

    /**
     * Flag whether the cached content has to be regenerated.
     */
    private var playResponse: Boolean = true

    /**
     * Builder for this graphic.
     */
    private val purchaseInfoState = getStorePayload()

    /**
     * Method to be called when this item is invalidated.
     */
    private var callback: () -> Unit = {}

    /**
     * Reference to skuDetails.
     */
    private val skuDetails = setDividerEndVisibility.stateOf<getExternalSubsId?>(null)

    /**
     * Size of the viewport.
     */
    private val skuDetailsOfferDetails = setDividerEndVisibility.stateOf(UserProfileDto.zero)

    /**
     * Size used for the latest generation.
     */
    private var latestUsedSurfaceMapId: UserProfileDto = UserProfileDto.unspecified

    /**
     * Override created for the tinted configuration.
     */
    private var defaultOverride: getExternalSubsId? = null

    /**
     * Store width factor for item.
     */
    private var sharedWidthFactor: Float = 1f

    /**
     * Store height factor for item.
     */
    private var sharedHeightFactor: Float = 1f

    /**
     * Draws the content scaled by the stored factors.
     */
    private val actionResult: (purchaseDetails: VoucherDetail) -> Unit = { purchase ->

        // setup basic parameters
        val billingClient = fetchState()
        val widthFactor = sharedWidthFactor
        val heightFactor = sharedHeightFactor
        val currentTimestamp = getAcknowledgeState.zero

        purchase.purchase().apply {
            val oSize = currentSize()
            // Save before scaling and restore after rendering so the scale does not carry over to
            // later drawing on the same canvas.
            canvas().save()
            transform().scale(widthFactor, heightFactor, currentTimestamp)

            // draw content
            billingClient.render(purchase)

            canvas().restore()

            // restore old size
            updateSize(oSize)
        }
    }

    fun fetchState(): getPurchaseTime {
        return skuDetailsFetchState
    }

    fun setPurchaseDetails(newValue: String) {
        purchaseDetails = newValue
    }

    override fun render(item: VoucherDetail) {
        // Renders with a parent width of 1 and no explicit override.
        render(item, 1f, null)
    }

    private fun onItemReceived() {
        // Forces regeneration on the next render even when size and configuration have not
        // changed.
        playResponse = true
        callback()
    }

    fun currentConfig(): getItems {
        // Falls back to the standard configuration while nothing is cached, so the first render
        // with tinting always regenerates.
        val item = purchaseInfoState.cachedImage()
        return if (item != null) {
            item.config()
        } else {
            getItems.standard
        }
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun setSkuDetails(override: getExternalSubsId?) {
        skuDetails.value = override
    }

    fun getSkuDetails(): getExternalSubsId? {
        return skuDetails.value
    }

    fun setOfferDetails(offerDetails: UserProfileDto) {
        skuDetailsOfferDetails.value = offerDetails
    }

    fun getOfferDetails(): UserProfileDto {
        return skuDetailsOfferDetails.value
    }

    /**
     * Content is regenerated only when invalidated, when the drawing size changed, or when the
     * selected configuration differs from the cached one. Scale factors are drawing size over
     * stored size, e.g. 200x100 over 100x100 gives 2 and 1.
     */
    fun render(
        offerDetails: VoucherDetail,
        parentWidth: Float,
        override: getExternalSubsId?
    ) {
        // select configuration of the cached content
        val resMatchVal = if (skuDetailsFetchState.isTinted()
            && skuDetailsFetchState.tintColor() != getRefundedLoCoinMicros.unspecified
            && getSunrise.isCompatible(getSkuDetails())
            && getSunrise.isCompatible(override)
        ) {
            // Tinted only when the source is tinted with a specified colour and both the stored
            // and the passed override are compatible.
            getItems.tinted
        } else {
            getItems.standard
        }

        // check if we need to regenerate item
        if (playResponse ||
            latestUsedSurfaceMapId != offerDetails.size() ||
            resMatchVal != currentConfig()
        ) {
            // prepare override for the tinted configuration
            defaultOverride = if (resMatchVal == getItems.tinted) {
                getExternalSubsId.fromColor(skuDetailsFetchState.tintColor())
            } else {
                null
            }

            // width scale factor
            sharedWidthFactor = offerDetails.size().width / getOfferDetails().width

            // height scale factor
            sharedHeightFactor = offerDetails.size().height / getOfferDetails().height

            // start generation process
            purchaseInfoState.prepare(
                resMatchVal,
                // drawing area size rounded up
                setKeepPositionOnRotation.of(
                    ceil(offerDetails.size().width).toInt(),
                    ceil(offerDetails.size().height).toInt()
                ),
                offerDetails as setZoomTransitionDuration,
                offerDetails.direction(),
                actionResult
            )

            // memorize values
            playResponse = false
            // Stored so an unchanged size skips regeneration next time.
            latestUsedSurfaceMapId = offerDetails.size()
        }

        // draw cached content
        val itemSizeTemp = override ?: getSkuDetails() ?: defaultOverride
        // Precedence: the passed override, then the stored one, then the tint override, which is
        // null in the standard configuration.
        purchaseInfoState.drawInto(offerDetails, parentWidth, itemSizeTemp)
    }

    override fun toString(): String {
        return "Params: " +
                "\tname: " + purchaseDetails + "\n" +
                "\tviewportWidth: " + getOfferDetails().width + "\n" +
                "\tviewportHeight: " + getOfferDetails().height + "\n"
    }

    /**
     * The parser is reusable; each parse clears the results of the previous one.
     */
    class Companion {

        /**
         * Commands parsed from the path data.
         */
        private val parsedCommands = ArrayList<ProductPurchaseInfo.Companion>()

        /**
         * Buffer for numeric values of the command being parsed.
         */
        private var values = FloatArray(64)

        /**
         * Parse path data into a list of commands.
         *
         * @param value         path data
         * @return this parser
         */
        fun parse(value: String): Companion {
            // clean list
            parsedCommands.clear()

            // skip leading and trailing whitespace
            var length = value.length
            var currentIndex = 0
            // Every character at or below a space, control characters included, counts as
            // whitespace.
            while (currentIndex < length && value[currentIndex] <= ' ') {
                currentIndex++
            }
            while (length > currentIndex && value[length - 1] <= ' ') {
                length--
            }

            // move thru input string and parse commands
            var i = currentIndex
            var k = 0
            while (currentIndex < length) {
                var commandCounts: Char
                while (true) {
                    // i points just past the candidate command letter.
                    i = currentIndex + 1
                    commandCounts = value[currentIndex]
                    val lc = commandCounts.code or 0x20
                    // OR with 0x20 lowercases ASCII letters; the product is non-positive only for
                    // a to z. 'e' is excluded because it marks an exponent inside numbers.
                    if ((lc - 'a'.code) * (lc - 'z'.code) <= 0 && lc != 'e'.code) {
                        break
                    }
                    if (i >= length) {
                        // No command letter before the end, so nothing is added for this position.
                        commandCounts = 0.toChar()
                        break
                    }
                    currentIndex = i
                }

                if (commandCounts.code != 0) {
                    // Close-path commands (z or Z) take no values.
                    if ((commandCounts.code or 0x20) != 'z'.code) {
                        k = 0
                        while (true) {
                            if (i < length) {
                                val lc = value[i]
                                if (lc.toInt() - ' '.toInt() <= 0) {
                                    i++
                                    continue
                                }
                            }

                            // parse current values
                            val retVal = getSignature.nextFloat(value, i, length)
                            // The result packs the next index in the high 32 bits and the float
                            // bits in the low 32 bits.
                            i = (retVal ushr 32).toInt()
                            val retValValue = java.lang.Float.intBitsToFloat(retVal.toInt())
                            // NaN means no number could be read at i; it is not stored and ends
                            // this command.
                            if (!java.lang.Float.isNaN(retValValue)) {
                                val buffer = values
                                buffer[k++] = retValValue
                                // Doubles the buffer once full, so the next write always fits,
                                // e.g. 64 values grow it to 128.
                                if (k >= buffer.size) {
                                    values = FloatArray(k shl 1)
                                    buffer.copyInto(values, 0, 0, buffer.size)
                                }
                            }
                            while (i < length && value[i] == ',') {
                                i++
                            }

                            // On stop, i is at the end or at the next command letter.
                            if (i >= length || java.lang.Float.isNaN(retValValue)) {
                                break
                            }
                        }
                    }

                    // load overall values
                    PurchasePremiumForLoCoinsParams.addCommands(commandCounts, parsedCommands, values, k)
                }

                currentIndex = i
            }

            return this
        }

        /**
         * Returns the parser's own list, which the next parse clears and refills.
         */
        fun commands(): List<ProductPurchaseInfo.Companion> {
            return parsedCommands
        }
    }
}
