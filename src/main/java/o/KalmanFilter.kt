/*
 * Runs a linear Kalman filter over Matrix2 buffers allocated once and sized from the state and
 * observation dimensions. Callers fill the transition, observation, noise and measurement matrices
 * through the accessors, then call predict, or update, once per measurement. timeUpdate projects
 * the last estimate and its covariance forward, and measurementUpdate corrects them with the
 * measurement. The corrected estimate and covariance live in predictedState and
 * predictedCovariance, which state() and covariance() return and the next step starts from. No
 * matrix is allocated per step, so every returned matrix is a live buffer that changes on each
 * call.
 */
package o

class KalmanFilter(stateDimension: Int, observationDimension: Int) {
    private var step: Int = 0
    private val covariance: Matrix2 = Matrix2(stateDimension, stateDimension)
    private val observationMatrix: Matrix2 = Matrix2(observationDimension, stateDimension)
    private val transitionMatrix: Matrix2 = Matrix2(stateDimension, stateDimension)
    private val measurementNoise: Matrix2 = Matrix2(observationDimension, observationDimension)
    private val measurement: Matrix2 = Matrix2(observationDimension, 1)
    /**
     * Holds the projected estimate F·x between the two halves of a step, not the corrected one.
     */
    private val state: Matrix2 = Matrix2(stateDimension, 1)
    /**
     * Although n×n, it carries the projected covariance F·P·Fᵀ + Q from timeUpdate into
     * measurementUpdate.
     */
    private val tmpState: Matrix2 = Matrix2(stateDimension, stateDimension)
    private val innovation: Matrix2 = Matrix2(observationDimension, 1)
    private val innovationCovariance: Matrix2 = Matrix2(observationDimension, observationDimension)
    private val innovationInverse: Matrix2 = Matrix2(observationDimension, observationDimension)
    private val kalmanGain: Matrix2 = Matrix2(stateDimension, observationDimension)
    private val predictedState: Matrix2 = Matrix2(stateDimension, 1)
    private val predictedCovariance: Matrix2 = Matrix2(stateDimension, stateDimension)
    private val tmpStateObservation: Matrix2 = Matrix2(stateDimension, observationDimension)
    private val tmpStateCovariance: Matrix2 = Matrix2(stateDimension, stateDimension)

    fun getCovarianceMatrix(): Matrix2 = covariance

    fun getObservationMatrixValue(): Matrix2 = observationMatrix

    fun getTransitionMatrixValue(): Matrix2 = transitionMatrix

    fun getMeasurementNoiseValue(): Matrix2 = measurementNoise

    fun getMeasurementValue(): Matrix2 = measurement

    /*
     * The matrices by their part in the filter, as the trackers set and read them: the state
     * transition F, the observation (measurement) matrix H, the process noise Q, the measurement
     * noise R, the measurement z, the state estimate x and its covariance P.
     */
    fun stateTransition(): Matrix2 = covariance

    fun measurementMatrix(): Matrix2 = observationMatrix

    fun processNoise(): Matrix2 = transitionMatrix

    fun measurementNoise(): Matrix2 = measurementNoise

    fun measurement(): Matrix2 = measurement

    fun state(): Matrix2 = predictedState

    fun covariance(): Matrix2 = predictedCovariance

    /** One filter step with the measurement set, as [predict]. */
    fun update() = predict()


    fun getPredictedStateValue(): Matrix2 = predictedState

    fun getPredictedCovarianceValue(): Matrix2 = predictedCovariance

    fun predict() {
        timeUpdate()
        measurementUpdate()
    }

    // Projects the state and its covariance one step ahead.
    private fun timeUpdate() {
        this.step++
        Matrix2.multiply(this.covariance, this.predictedState, this.state)
        Matrix2.multiply(this.covariance, this.predictedCovariance, this.tmpStateCovariance)
        // P⁻ = F·P·Fᵀ, built from the intermediate F·P in tmpStateCovariance.
        Matrix2.multiplyByTranspose(this.tmpStateCovariance, this.covariance, this.tmpState)
        // Adds the process noise Q, the matrix processNoise() returns.
        Matrix2.add(this.tmpState, this.transitionMatrix, this.tmpState)
    }

    // Corrects the projection with the current measurement.
    private fun measurementUpdate() {
        Matrix2.multiply(this.observationMatrix, this.state, this.innovation)
        // Innovation y = z − H·x⁻, computed in place.
        Matrix2.subtract(this.measurement, this.innovation, this.innovation)
        Matrix2.multiplyByTranspose(this.tmpState, this.observationMatrix, this.tmpStateObservation)
        Matrix2.multiply(this.observationMatrix, this.tmpStateObservation, this.innovationCovariance)
        // Innovation covariance S = H·P⁻·Hᵀ + R, with P⁻·Hᵀ kept in tmpStateObservation for the
        // gain.
        Matrix2.add(this.innovationCovariance, this.measurementNoise, this.innovationCovariance)
        Matrix2.invert(this.innovationCovariance, this.innovationInverse)
        // Gain K = P⁻·Hᵀ·S⁻¹; in one dimension with H = 1, P⁻ = 1 and R = 1, S = 2 and K = 0.5.
        Matrix2.multiply(this.tmpStateObservation, this.innovationInverse, this.kalmanGain)
        Matrix2.multiply(this.kalmanGain, this.innovation, this.predictedState)
        // Corrected estimate x = x⁻ + K·y; in the one-dimensional example it moves halfway toward
        // z.
        Matrix2.add(this.predictedState, this.state, this.predictedState)
        Matrix2.multiply(this.kalmanGain, this.observationMatrix, this.tmpStateCovariance)
        Matrix2.subtractFromIdentity(this.tmpStateCovariance)
        // P = (I − K·H)·P⁻, with I − K·H formed in place; in the one-dimensional example P = 0.5.
        Matrix2.multiply(this.tmpStateCovariance, this.tmpState, this.predictedCovariance)
    }
}
