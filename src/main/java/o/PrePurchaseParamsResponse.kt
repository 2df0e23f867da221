/*
 * Models three kinds of pre-purchase response as subclasses of a sealed class, so a `when` over
 * them can cover every case. Each subclass bases equality and hash code on a single field.
 */
package o

sealed class PrePurchaseParamsResponse {
    class WithStoredPayment protected constructor() : PrePurchaseParamsResponse() {
        var payment: LoCoinProductPayment? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WithStoredPayment) return false

            if (payment != other.payment) return false

            return true
        }

        override fun hashCode(): Int {
            return payment!!.hashCode()
        }
    }

    class WithUniqueId(val uniqueId: UniqueId) : PrePurchaseParamsResponse() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WithUniqueId) return false

            if (uniqueId != other.uniqueId) return false

            return true
        }

        override fun hashCode(): Int {
            return uniqueId.hashCode()
        }
    }

    class PrePurchaseWithPayment(val id: ItemVersionId) : PrePurchaseParamsResponse() {
        val payment: LoCoinProductPayment?

        init {
            // The payment is settled once, at construction: if isReady reports true for the id
            // there is none; otherwise the factory creates one and init(id) ties it to this id.
            payment = if (PrePurchaseResultParams.isReady(id)) {
                null
            } else {
                ProductPaymentFactory.create()
                    .apply { init(id) }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PrePurchaseWithPayment) return false

            // Only id decides equality, so two instances with the same id are equal even when
            // their payment objects differ; hashCode agrees.
            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }

    }
}
