// Stand-in for WorkManager (androidx.work), which no registry here serves as a jar: it keeps the
// requests enqueued in this process, with their input; no worker of the app's runs them.
package unnamed

import android.content.Context

class JobManager private constructor() {
    val requests: MutableList<JobRequest> = java.util.Collections.synchronizedList(ArrayList())

    fun enqueue(request: JobRequest) {
        requests += request
    }

    companion object {
        private val instance = JobManager()

        fun getInstance(context: Context) = instance
    }
}

class JobSpec(val workerName: String) {
    var input: Map<String, Any?> = emptyMap()
}

class JobRequest(val workSpec: JobSpec)

class JobDataBuilder(kind: Int) {
    private val values = LinkedHashMap<String, Any?>()

    /**
     * Any value is kept, unlike WorkManager's Data.Builder, which rejects unsupported types and
     * oversized data.
     */
    fun put(key: String, value: Any?) = apply { values[key] = value }

    fun build(): Map<String, Any?> = LinkedHashMap(values)
}
