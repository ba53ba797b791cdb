/*
 * Keeps a registry of tasks keyed by id and runs them on one shared background coroutine scope.
 * The first call to initializeAndAwait starts every startup task and waits only for those marked
 * awaitOnStartup. It then starts the periodic loops and stores the result in a shared deferred, so
 * every later caller gets the same outcome. Tasks must be registered before initialization to take
 * part in startup or periodic scheduling, while runNow and cancel work at any time.
 */
package com.miterix.shared.scheduler

import com.valvora.alogx.ALog
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 应用级调度管理器
 *
 * - 支持注册一次性/周期任务
 * - 支持启动编排（可等待启动任务完成）
 * - 周期任务可取消、可立即触发
 */
object AppSchedulerManager {
    @Volatile
    private var initialized = false

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Keeps registration order and is guarded by the object's monitor. Registering an existing id
     * replaces the task but keeps its original position.
     */
    private val taskMap = LinkedHashMap<String, ScheduledTask>()
    private val periodicJobs = ConcurrentHashMap<String, Job>()
    /**
     * Completed once by the first initializer. Concurrent or later callers suspend on it.
     */
    private val startupDeferred = CompletableDeferred<StartupResult>()

    @Synchronized
    fun register(task: ScheduledTask) {
        require(task.taskId.isNotBlank()) { "taskId 不能为空" }
        require(task.intervalMs == null || task.intervalMs > 0) { "intervalMs 必须大于 0" }
        require(task.initialDelayMs >= 0) { "initialDelayMs 不能小于 0" }
        // An awaited task that never starts would leave startup waiting on nothing, so this
        // combination is rejected.
        require(!(task.awaitOnStartup && !task.runOnStartup)) {
            "awaitOnStartup=true 时，runOnStartup 必须为 true"
        }
        taskMap[task.taskId] = task
    }

    @Synchronized
    fun registerAll(tasks: List<ScheduledTask>) {
        tasks.forEach { register(it) }
    }

    suspend fun initializeAndAwait(): StartupResult {
        // The flag is flipped under the lock, so exactly one caller runs startup and the rest fall
        // through to await.
        return synchronized(this) {
            if (initialized) {
                return@synchronized false
            }
            initialized = true
            true
        }.let { shouldInit ->
            if (!shouldInit) return startupDeferred.await()
            // Takes a snapshot under the lock so that concurrent register calls cannot disturb
            // iteration.
            val startupTasks = synchronized(this) { taskMap.values.filter { it.runOnStartup } }
            val awaitTasks = startupTasks.filter { it.awaitOnStartup }

            val startupJobs = mutableMapOf<String, Deferred<Boolean>>()
            startupTasks.forEach { task ->
                startupJobs[task.taskId] = scope.async(task.dispatcher) {
                    // A thrown error becomes false, so one failed startup task never cancels the
                    // initializer.
                    return@async try {
                        ALog.i("AppSchedulerManager", "启动任务开始: ${task.taskId}")
                        if (task.initialDelayMs > 0) delay(task.initialDelayMs)
                        task.action()
                        ALog.i("AppSchedulerManager", "启动任务完成: ${task.taskId}")
                        true
                    } catch (cause: Throwable) {
                        ALog.e("AppSchedulerManager", "启动任务失败: ${task.taskId}, ${cause.message}")
                        false
                    }
                }
            }

            val failed = mutableListOf<String>()
            if (awaitTasks.isNotEmpty()) {
                // With A awaited and B not, only A's result is collected. B keeps running, and
                // Failed lists only awaited ids that returned false.
                val results = awaitTasks.mapNotNull { task ->
                    val deferred = startupJobs[task.taskId] ?: return@mapNotNull null
                    scope.async { deferred.await() to task.taskId }
                }.awaitAll()

                results.forEach { (success, taskId) ->
                    if (!success) failed += taskId
                }
            }

            // A task with both runOnStartup and an interval runs here at startup and again when
            // its loop begins.
            startPeriodicTasks()

            val result = if (failed.isEmpty()) StartupResult.Success else StartupResult.Failed(failed)
            if (!startupDeferred.isCompleted) {
                startupDeferred.complete(result)
            }
            result
        }
    }

    /**
     * The callback runs on the scope's Default dispatcher, not on the caller's thread.
     */
    fun initialize(onComplete: (StartupResult) -> Unit) {
        scope.launch {
            val result = initializeAndAwait()
            onComplete(result)
        }
    }

    suspend fun awaitStartupResult(): StartupResult = startupDeferred.await()

    @Synchronized
    private fun startPeriodicTasks() {
        taskMap.values.filter { it.intervalMs != null }.forEach { task ->
            val current = periodicJobs[task.taskId]
            // Skipping active jobs prevents duplicate loops for the same id.
            if (current?.isActive == true) return@forEach
            val interval = task.intervalMs ?: return@forEach
            val job = scope.launch(task.dispatcher) {
                if (task.initialDelayMs > 0) {
                    delay(task.initialDelayMs)
                }
                while (isActive) {
                    try {
                        ALog.i("AppSchedulerManager", "周期任务执行: ${task.taskId}")
                        task.action()
                    } catch (cause: Throwable) {
                        ALog.e("AppSchedulerManager", "周期任务失败: ${task.taskId}, ${cause.message}")
                    }
                    // The delay starts after the action finishes. A 2 s action with a 10000 ms
                    // interval repeats about every 12 s.
                    delay(interval)
                }
            }
            periodicJobs[task.taskId] = job
        }
    }

    /** 立即执行一次指定任务（不影响周期调度） */
    fun runNow(taskId: String) {
        // An unknown id is silently ignored.
        val task = synchronized(this) { taskMap[taskId] } ?: return
        scope.launch(task.dispatcher) {
            try {
                task.action()
            } catch (cause: Throwable) {
                ALog.e("AppSchedulerManager", "任务立即执行失败: $taskId, ${cause.message}")
            }
        }
    }

    /** 取消指定周期任务 */
    @Synchronized
    fun cancel(taskId: String) {
        // Only the loop is stopped, and the task stays registered for runNow.
        periodicJobs.remove(taskId)?.cancel()
    }

    /** 取消所有周期任务 */
    @Synchronized
    fun cancelAllPeriodic() {
        periodicJobs.forEach { (_, job) -> job.cancel() }
        periodicJobs.clear()
    }

    /**
     * Returns false for unknown or cancelled ids.
     */
    fun isPeriodicRunning(taskId: String): Boolean = periodicJobs[taskId]?.isActive == true
}
