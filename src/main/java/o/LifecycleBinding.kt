/*
 * Ties a JobController to an AndroidX lifecycle. While the lifecycle is below minState the
 * controller is paused, and at or above it the controller is resumed. On DESTROYED the job is
 * cancelled and the binding removes itself.
 */
package o

import androidx.lifecycle.Lifecycle as AppLifecycle
import androidx.lifecycle.LifecycleOwner as LifecycleHost
import kotlinx.coroutines.Job as ComputeJob

public class LifecycleBinding(
    private val lifecycle: AppLifecycle,
    private val minState: AppLifecycle.State,
    private val controller: JobController,
    job: ComputeJob
) {
    private val observer: LifecycleEventListener = LifecycleEventListener { source, event ->
        handleStateChange(this, job, source, event)
    }

    init {
        // Registered at construction, so the binding reacts to events straight away; dispose
        // undoes this.
        this.lifecycle.addObserver(this.observer)
    }

    public fun dispose(): Unit {
        this.lifecycle.removeObserver(this.observer)
        this.controller.release()
    }

    internal companion object {
        private fun handleStateChange(binding: LifecycleBinding, job: ComputeJob, source: LifecycleHost, event: AppLifecycle.Event): Unit {
            // Checked first because DESTROYED is the lowest state and would otherwise only cause a
            // pause.
            if (source.lifecycle.currentState === AppLifecycle.State.DESTROYED) {
                job.cancel()
                binding.dispose()

                return
            }
            if (source.lifecycle.currentState < binding.minState) {
                binding.controller.pause()
            } else {
                binding.controller.resume()
            }
        }
    }
}
