/*
 * Two-value enum naming voucher operations: PURCHASE and CONSUME.
 */
package o

enum class VoucherAction {
    PURCHASE,
    CONSUME
}
