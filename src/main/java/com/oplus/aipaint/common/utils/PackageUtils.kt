/*
 * Queries the package manager and activity manager about installed apps, running tasks and the
 * calling process, using the application context from AppContextHolder unless a context is passed
 * in. Task lookups go through getRunningTasks, and getTaskId falls back to OplusWindowManager's
 * visible-window list when that path finds nothing. The app's own version code is read once and
 * kept in cachedVersionCode for later calls. Most lookups log their errors and return null, false,
 * -1 or 0 instead of throwing.
 */
package com.oplus.aipaint.common.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.view.OplusWindowManager

/**
 * 包管理工具类
 */

object PackageUtils {

    /**
     * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private var cachedVersionCode: Long? = null

    /**
     * 检查 taskId 是否有效
     */
    @JvmStatic
    fun isTaskIdValid(taskId: Int): Boolean {
        // Non-positive ids are rejected before any system call.
        if (taskId <= 0) {
            LogUtils.logDebug("PackageUtils", "checkTaskIdValid: taskId <= 0, invalid")
            return false
        }
        return try {
            val am = AppContextHolder.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val runningTasks = am?.getRunningTasks(Int.MAX_VALUE)
            // True only if some running task has exactly this id; a null manager or task list
            // gives false.
            val isValid = runningTasks?.any { it.taskId == taskId } ?: false
            LogUtils.logDebug("PackageUtils", "checkTaskIdValid: taskId=$taskId, isValid=$isValid")
            isValid
        } catch (e: Throwable) {
            LogUtils.logError("PackageUtils", "checkTaskIdValid: error ${e.message}")
            false
        }
    }

    @JvmStatic
    fun getAppName(packageName: String): String? {
        var appName: String?
        try {
            val packageName2 = packageName
            val packageManager = AppContextHolder.instance.applicationContext.getPackageManager()
            val packageInfo = packageManager.getPackageInfo(packageName2, 128)
            // The label is kept only when it is a String; any other CharSequence gives null
            // through the safe cast.
            appName = packageInfo.applicationInfo?.loadLabel(packageManager) as? String
        } catch (e: Throwable) {
            LogUtils.logError("PackageUtils", "getAppName is Exception" + e.message)
            appName = null
        }
        return appName
    }

    @JvmStatic
    fun getCallingPackageName(context: Context): String {
        // Binder.getCallingUid gives the uid of the process whose binder call is being handled, or
        // this process's own uid outside such a call; an unknown uid becomes an empty string.
        val packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid()) ?: ""
        LogUtils.logDebug("PackageUtils", "getCallAppPackageName: ${LogUtils.maskString(packageName)}")
        return packageName
    }

    @JvmStatic
    fun getRunningTaskInfo(packageName: String): ActivityManager.RunningTaskInfo? {
        try {
            val am = AppContextHolder.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val runningTasks: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(Int.MAX_VALUE)
            LogUtils.logInfo("PackageUtils", "getRunningTaskInfo: runningTasks size = ${runningTasks.size}")

            runningTasks.forEach {
                // The first task whose top activity belongs to the package is returned; later
                // matches are ignored.
                if ((it?.topActivity)?.packageName == packageName) {
                    return it
                }
            }
        } catch (t: Throwable) {
            LogUtils.logError("PackageUtils", "getRunningTaskInfo fail, $t")
            return null
        }
        LogUtils.logWarn("PackageUtils", "getRunningTaskInfo: runningTasks mismatch")
        return null
    }

    @JvmStatic
    fun getTaskId(packageName: String): Int {
        try {
            val isRealGetTasks =
                AppContextHolder.instance.applicationContext.checkSelfPermission("android.permission.REAL_GET_TASKS")
            LogUtils.logDebug("PackageUtils", "getTaskId: REAL_GET_TASKS is $isRealGetTasks")
            if (isRealGetTasks == PackageManager.PERMISSION_GRANTED) {
                // Without REAL_GET_TASKS, or when no running task matches, the window-list search
                // below is used instead; a found task id of 0 also fails the check and falls
                // through.
                var taskId = getRunningTaskInfo(packageName)?.taskId?:-1
                if (taskId >0){
                    return taskId
                }
            }

            OplusWindowManager().allVisibleWindowInfo.let { taskInfos ->

                for (taskInfo in taskInfos) {
                    val topComponent = taskInfo.componentName
                    // Windows without a component name are skipped, even when their package
                    // matches.
                    if (topComponent != null && taskInfo.packageName == packageName) {
                        LogUtils.logInfo(
                            "PackageUtils",
                            "getTaskId: taskId = ${taskInfo.taskId}, ${LogUtils.maskString(taskInfo.packageName)}"
                        )
                        return taskInfo.taskId
                    }
                }
            }
        } catch (t: Throwable) {
            LogUtils.logError("PackageUtils", "getTaskId: error ${t.message}")
        }
        return -1
    }

    @JvmStatic
    fun getVersionCode(context: Context = AppContextHolder.instance.applicationContext): Long {
        if (cachedVersionCode == null) {
            try {
                var packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128)
                cachedVersionCode = packageInfo.longVersionCode
            } catch (t: Throwable) {
                LogUtils.logError("PackageUtils", "getVersionName : exception = ${t.message}")
            }
        }
        // 0 is returned while no version code has been read.
        return cachedVersionCode ?: 0
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        try {
            val isInstalled =
                (AppContextHolder.instance.applicationContext.getPackageManager().getPackageInfo(packageName, 0) != null)
            LogUtils.logDebug("PackageUtils", "isPackageInstalled: $isInstalled")
            return isInstalled
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.logError("PackageUtils", "isPackageInstalled: error ${e.message}")
            return false
        }
    }
}
