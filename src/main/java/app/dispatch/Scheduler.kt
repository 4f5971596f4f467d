/*
 * A job carries an optional binding, whose source's state holds a volatile active flag that
 * refresh reads afresh on each call.
 */
package app.dispatch

class Job(val onBound: Runnable) {
    var binding: Binding? = null
}

class Binding(val onBind: Runnable, val source: Source?, private val key: Any?) {
    fun key() = key
}

class Source(val state: SourceState)

class SourceState(@Volatile var active: Boolean) {
    fun isActive() = active
}

class Scheduler {
    val pendingJobs = HashSet<Job>()
    val activeJobs = HashSet<Job>()
    val jobsByKey = HashMap<Any?, Any?>()

    /** Re-files [job] by its source: kept active under its binding's key, or moved back to pending. */
    fun refresh(job: Job) {
        val binding = job.binding
        // A null binding, source or state makes this chain null rather than true, so such a job
        // goes to pending.
        if (binding?.source?.state?.isActive() == true) {
            jobsByKey[binding.key()] = job
        } else {
            activeJobs.remove(job)
            pendingJobs.add(job)
        }
    }
}
