/*
 * Checks the Tasks, AsyncTasks and CompletableFutureTasks entry points: which thread work and
 * listeners run on, what a null result turns into, and how a time limit ends a slow supplier.
 * Background results are awaited with a latch, while main-thread work and listeners run only when
 * the test idles the Robolectric main looper.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import android.os.Looper
import com.oplus.aisubsystem.sdk.common.tasks.impl.CompletableFutureTasks
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TasksTest {

    @Test
    fun backgroundAndMainThreadTasksDeliverToListeners() {
        val received = mutableListOf<Any>()
        // The listener runs on its own executor, so the latch waits for it and adds to the list go
        // through a lock.
        val done = CountDownLatch(1)
        Tasks.executeInBackground(Executors.newSingleThreadExecutor()) { 42 }
            .addOnSuccessListener(Executors.newSingleThreadExecutor(), object : OnSuccessListener<Int> {
                override fun onSuccess(result: Int) {
                    synchronized(received) { received.add(result) }
                    done.countDown()
                }
            })
        assertTrue(done.await(5, TimeUnit.SECONDS))

        // main-thread work and the default (main-thread) listener run when the main looper runs
        val onMain = mutableListOf<Boolean>()
        Tasks.executeInMainThread { Looper.myLooper() == Looper.getMainLooper() }
            .addOnSuccessListener(object : OnSuccessListener<Boolean> {
                override fun onSuccess(result: Boolean) {
                    onMain.add(result)
                }
            })
        // A second idle runs anything that was posted while the first one ran, such as the
        // listener's delivery.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Any>(42), received)
        assertEquals(listOf(true), onMain)
    }

    @Test
    fun nullResultFailsOnceWithMinusOne() {
        val failures = mutableListOf<Int>()
        // A supplier returning null ends the task as a failure with code -1. The immediate
        // executor runs the listener on the calling thread, so failures is already filled when the
        // asserts run.
        val task = Tasks.executeImmediately<String> { null }
        task.addOnFailureListener(TaskExecutors.instance.immediateExecutor, object : OnFailureListener {
            override fun onFailure(errCode: Int, errMsg: String?) {
                failures.add(errCode)
            }
        })
        assertTrue(task.isComplete && task.isFailure && !task.isSuccessful)
        assertEquals(listOf(-1), failures)
    }

    @Test
    fun runnableTaskSucceedsWhenTheRunnableReturns() {
        val task = AsyncTasks.executeImmediately {}
        assertTrue(task.isComplete && task.isSuccessful)
    }

    @Test
    fun supplierOverTheTimeLimitTimesOut() {
        // The supplier sleeps 3000 ms against a 100 ms limit. The loop below waits at most 1500 ms
        // for the task to complete, long before the supplier would return.
        val task = CompletableFutureTasks.execute(CoroutineScope(Dispatchers.Default), { Thread.sleep(3000); "late" }, 100)
        val end = System.currentTimeMillis() + 1500
        while (!task.isComplete && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(task.isTimeout)
    }
}
