package app

/**
 * Base of the parsers of a Bluetooth LE sensor's characteristic values.
 */
abstract class CharacteristicParser {

    /**
     * Hands the crank event time (1/1024 s) and cumulative revolutions to the counter, which
     * works out the cadence.
     */
    protected fun updateCrank(counter: CrankCounter, eventTime: Int, eventCount: Int) {
        counter.update(eventTime, eventCount)
    }

    /** Hands the cumulative wheel revolutions and their event time (1/1024 s) to the counter. */
    protected fun updateWheel(counter: WheelCounter, circumference: Int, revolutions: Int, eventTime: Int) = counter.update(circumference, revolutions, eventTime)
}
