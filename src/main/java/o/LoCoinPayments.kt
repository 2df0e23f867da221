/*
 * Holds refundedMicros, read once from RefundedLoCoinMicros.amount when this file's class first
 * loads.
 */
@file:JvmName("LoCoinPayments")

package o

val refundedMicros: Long = RefundedLoCoinMicros.amount
