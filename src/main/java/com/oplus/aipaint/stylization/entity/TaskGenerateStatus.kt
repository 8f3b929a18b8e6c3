/*
 * Lists the five status values a generation task can carry: none, stop, running, success and
 * fault.
 */
package com.oplus.aipaint.stylization.entity

enum class TaskGenerateStatus {
    NONE,
    STOP,
    RUNNING,
    SUCCESS,
    FAULT
}
