/*
 * Tracks one process-wide login timer and reports its deadlines through a shared flow. All timing
 * state lives in the companion object, so every instance returned by getOrCreate reads and writes
 * the same fields. The start, pause and stop methods only change mode, state and the timestamps.
 * The polling loop built in createInstance reads these fields on the Default dispatcher while
 * something collects getTimerFlow. It emits WarningState when a foreground run passes its limit,
 * or TimeoutState when a background run passes its limit, and it ends once stop sets StoppedState.
 */
package com.drateto.variable.utility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.yield

class LoginTimerUtility {
    companion object {

        @Volatile private var instance: LoginTimerUtility? = null
        /**
         * Assigned in createInstance before the instance exists, so getTimerFlow on any instance
         * from getOrCreate reads an initialized value.
         */
        private lateinit var timerFlow: SharedFlow<TimerState>
        @Volatile private var mode: TimerMode = TimerMode.IdleMode
        @Volatile private var state: TimerState = TimerState.PausedState
        /**
         * startTime marks the latest start or resume, and accumulatedMillis holds the running time
         * that pauses added up from earlier segments. The loop compares accumulatedMillis plus the
         * current elapsed time against the limit.
         */
        @Volatile private var startTime: Long = 0
        @Volatile private var accumulatedMillis: Long = 0
        @Volatile private var elapsedMillis: Long = 0
        /**
         * The start methods store timeoutSec here unchanged: the callers pass milliseconds
         * (MainViewModel's defaults 10000 and 7000), compared against elapsed milliseconds.
         */
        private var foregroundTimeoutMs = 10000
        private var backgroundTimeoutMs = 7000

        private fun createInstance(externalScope: CoroutineScope): LoginTimerUtility {
            // WhileSubscribed starts the loop with the first collector and cancels it after the
            // last one leaves. Replay 0 means a collector that subscribes late misses a
            // WarningState or TimeoutState already emitted.
            timerFlow = flow {
                // The loop never sleeps; yield frees the Default thread between passes and lets
                // cancellation stop the loop.
                while (true) {
                    yield()
                    // Only RunningState is checked against a deadline. StoppedState breaks the
                    // loop so the upstream completes, while Paused, Warning or Timeout just keep
                    // the loop spinning.
                    if (state == TimerState.RunningState) {
                        elapsedMillis = System.currentTimeMillis() - startTime
                        when (mode) {
                            TimerMode.TimedMode -> {
                                // Example: with a limit of 10000, run 6000 ms, pause (accumulated
                                // 6000) and resume. After 4001 more ms the sum is 10001 > 10000,
                                // so WarningState is emitted once, because the state then leaves
                                // RunningState.
                                if (accumulatedMillis + elapsedMillis > foregroundTimeoutMs) {
                                    if (state != TimerState.WarningState) {
                                        state = TimerState.WarningState
                                        emit(state)
                                    }
                                }
                            }
                            TimerMode.BackgroundMode -> {
                                if (accumulatedMillis + elapsedMillis > backgroundTimeoutMs) {
                                    if (state != TimerState.TimeoutState) {
                                        state = TimerState.TimeoutState
                                        emit(state)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }else if (state == TimerState.StoppedState) break
                }
            }.flowOn(Dispatchers.Default).shareIn(
                externalScope,
                SharingStarted.WhileSubscribed(),
                0
            )
            return LoginTimerUtility()
        }

        /**
         * Double-checked locking: only the first call's externalScope is used to share the flow,
         * and scopes passed later are ignored.
         */
        fun getOrCreate(externalScope: CoroutineScope): LoginTimerUtility {
            return instance ?: synchronized(this) {
                instance ?: createInstance(externalScope).also { instance = it }
            }
        }

        // Timer states
        sealed class TimerState {
            object RunningState : TimerState()
            object PausedState : TimerState()
            object StoppedState : TimerState()
            object TimeoutState : TimerState()
            object WarningState : TimerState()
        }

        // Timer modes
        sealed class TimerMode {
            object IdleMode : TimerMode()
            object TimedMode : TimerMode()
            object BackgroundMode : TimerMode()
        }
    }

    /**
     * Returns the one shared flow, so all collectors share a single polling loop.
     */
    fun getTimerFlow(): Flow<TimerState> = timerFlow

    /**
     * In TimedMode this only resumes from PausedState, keeping the accumulated time and the old
     * limit, so a new timeoutSec is ignored. From any other mode it starts fresh at zero with the
     * given limit. Because stop leaves mode unchanged, a call after stop while in TimedMode does
     * nothing.
     */
    fun startForegroundTimer(timeoutSec: Int) {
        if (mode == TimerMode.TimedMode) {
            if (state == TimerState.PausedState) {
                startTime = System.currentTimeMillis()
                state = TimerState.RunningState
            }
        } else {
            foregroundTimeoutMs = timeoutSec
            mode = TimerMode.TimedMode
            accumulatedMillis = 0
            state = TimerState.RunningState
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Ignored entirely while already in BackgroundMode, even when paused, so it cannot resume a
     * paused background run. Switching from another mode resets the accumulated time.
     */
    fun startBackgroundTimer(timeoutSec: Int) {
        if (mode != TimerMode.BackgroundMode) {
            mode = TimerMode.BackgroundMode
            backgroundTimeoutMs = timeoutSec
            accumulatedMillis = 0
            state = TimerState.RunningState
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Adds the segment since startTime to accumulatedMillis. The state check stops a second pause
     * from counting the same segment twice.
     */
    fun pauseForegroundTimer() {
        if (mode == TimerMode.TimedMode && state != TimerState.PausedState) {
            state = TimerState.PausedState
            accumulatedMillis += System.currentTimeMillis() - startTime
        }
    }

    /**
     * Same accumulation as pauseForegroundTimer, but only in BackgroundMode.
     */
    fun pauseBackgroundTimer() {
        if (mode == TimerMode.BackgroundMode && state != TimerState.PausedState) {
            state = TimerState.PausedState
            accumulatedMillis += System.currentTimeMillis() - startTime
        }
    }

    /**
     * Only sets StoppedState, which makes the polling loop exit; mode, limits and accumulated time
     * are left as they are.
     */
    fun stop() {
        if (state != TimerState.StoppedState) {
            state = TimerState.StoppedState
        }
    }

}
