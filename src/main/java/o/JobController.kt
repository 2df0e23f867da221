package o

/**
 * Controller of the work dispatched to a job: pausing holds it back, resuming lets it run again,
 * and releasing ends it for good.
 */
interface JobController {

    fun pause()

    fun resume()

    fun release()
}
