/*
 * Stores trace records in SQLite files that each cover one time window, and later hands finished
 * files to a platform service over a bound IPC interface. addTrace2 resolves a span name and
 * inserts a UTraceRecordV2 through DBWrapper, opening the current window's database on demand. The
 * first insert starts a self-rescheduling window task on the IO looper: it closes the current
 * database, may send older files, then schedules the next run. Sending runs on the IPC looper:
 * bind the service, pass read-only descriptors, delete acknowledged files, apply returned config
 * and purge expired files. uninit2 sets a shutdown flag that these paths check and tears both
 * loopers down.
 */
package com.oplus.utrace.sdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import android.util.LruCache
import com.oplus.utrace.db.DBWrapper
import com.oplus.utrace.db.TraceDBHelper
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.ServicePackages
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.UTraceContextV2
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.RateLimiter
import com.oplus.utrace.utils.SdkUtils
import com.oplus.utrace.utils.TraceUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object UTraceManager {

    /**
     * Bridges the asynchronous bind callbacks to the CompletableFuture that bindServiceSync2 waits
     * on. Any disconnect or null binding fails the future and unbinds.
     */
    class MyServiceConnection(
        private val context: Context,
        private val future: CompletableFuture<IUTraceInterface>
    ) : ServiceConnection {
        /**
         * Set to true by bindServiceAsync right after bindService. getAndSet in unbind makes
         * unbinding and onUnbound run at most once per connection.
         */
        val connected = AtomicBoolean(false)
        /**
         * bindServiceAsync replaces this with a callback that clears the manager's cached service
         * and connection.
         */
        var onUnbound: () -> Unit = {}
        fun unbind() {
            if (connected.getAndSet(false)) {
                Logs.debug(TAG, "unbindService()")
                runCatching { context.unbindService(this) }.onFailure {
                    Logs.debug(TAG, "unbindService() exception=$it")
                }
                onUnbound()
            }
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logs.info(TAG, "onServiceConnected() name=$name service=$service")
            // The future completes only once, so a later disconnect cannot replace an interface
            // that has already been delivered.
            future.complete(IUTraceInterface.Stub.asInterface(service))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logs.info(TAG, "onServiceDisconnected() name=$name")
            // If the future already holds an interface, this has no effect on it, but unbind still
            // clears the cached service so the next send rebinds.
            future.completeExceptionally(RuntimeException("disconnected"))
            unbind()
        }

        // 绑定返回null时执行
        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            Logs.info(TAG, "onNullBinding() name=$name")
            future.completeExceptionally(RuntimeException("null binding"))
            unbind()
        }
    }

    private const val TAG = "UTrace.Sdk.Manager"

    /**
     * May be null before the app context is set; every caller checks for null and returns early.
     */
    private val context get() = UTraceApp.getContext()

    @Volatile
    private var recordsDir: File? = null

    /**
     * Caches the records directory after the first call with a non-null context and creates it
     * with mkdirs. With a null context the cache stays null, so a later call retries.
     */
    private fun getDbDir(context: Context?): File? {
        if (recordsDir == null) {
            recordsDir = context?.let { File(it.filesDir, "utrace/sdk/records").apply { mkdirs() } }
        }
        return recordsDir
    }

    // 记录事件数据按固定时间窗口分日志存储
    @SuppressLint("SimpleDateFormat")
    private val dbWindowFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm")

    // 日志数据库文件名前缀
    @Volatile
    private var dbNamePrefix: String = ""

    // 日志数据库的当前名
    @Volatile
    private var currentDbName: String = ""

    // 本次发送可包含的数据库名上界（不含当前时间窗）
    @Volatile
    private var sendableDbName: String = ""

    @SuppressLint("SimpleDateFormat")
    private val dbNameParser = SimpleDateFormat("yyyy_MM_dd_HH_mm")

    /**
     * Each looper thread starts on first access, so a process that never records a trace never
     * creates it. IO handles database work and the window timer; IPC handles binding and sending.
     */
    private val ioThreadLazy = lazy { TraceUtil.startLooper("UTrace.Sdk.IO") }
    val ioThread get() = ioThreadLazy.value
    private val ipcThreadLazy = lazy { TraceUtil.startLooper("UTrace.Sdk.IPC") }
    val ipcThread get() = ipcThreadLazy.value

    /**
     * The helper is replaced in each window, but the same wrapper stays alive and is pointed at
     * each new database through switchDatabase.
     */
    private var dbHelper: TraceDBHelper? = null
    // 日志数据库跨时间窗复用
    private var dbWrapper: DBWrapper? = null

    // 与平台服务互传相关的IPC句柄与方法
    @Volatile
    private var service: IUTraceInterface? = null
    @SuppressLint("StaticFieldLeak")
    private var serviceConnection : MyServiceConnection? = null

    // 创建Trace事件
    fun addTrace2(
        myCtx: UTraceContextV2,
        startTime: Long,
        endTime: Long,
        status: UTraceRecordV2.Status,
        recordType: UTraceRecordV2.RecordType,
        statusCode: Int = 0,
        info: String = "",
        hasError: Int = UTraceRecordV2.StatusError.NO_ERROR.value,
        spanName: String? = null,
        tags: Map<String, String> = emptyMap()
    ) {
        Logs.debug(
            TAG, "addTrace()" +
            " myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType" +
            " info=$info statusCode=$statusCode" +
            " startTime=$startTime endTime=$endTime spanName=$spanName"
        )
        // After uninit2 the call is dropped, and any failure while building or inserting is logged
        // rather than thrown to the caller.
        if (shutdown.get()) return
        runCatching {
            addTraceInThread2(UTraceRecordV2(
                myCtx.traceID,
                myCtx.current,
                myCtx.parent,
                resolveSpanName(myCtx, status, spanName),
                startTime, endTime,
                status.value, info,
                hasError,
                statusCode, recordType.value,
                myCtx.spanType, tags
            ))
        }.onFailure { Logs.error(TAG, "addTrace error: ${it.message}", it) }
    }

    /**
     * Only the first successful insert schedules the window task; after that windowTaskEntry
     * reschedules itself.
     */
    private var needsWindowTask = true

    // 自定义Span的名字
    private val spanNamesCacheLazy = lazy { LruCache<NodeID, String>(
        ApiService.config().spanNameCacheSize()
     ) }
    /**
     * The main name table; its size comes from config and is read when the table is first used.
     */
    private val spanNames get() = spanNamesCacheLazy.value
    /**
     * Holds names of spans that have ended, so records that arrive after a span's end can still
     * find its name.
     */
    private val spanNameCache = LruCache<NodeID, String>(32)
    private val spanLock = Any()

    /**
     * Returns the package name, plus the span name in parentheses when one is found. An explicit
     * non-blank name wins; otherwise the live table is checked, then the ended-span cache.
     * Example: START with "load" gives "pkg(load)" and stores the name; a later END with a null
     * name also gives "pkg(load)" and moves the entry into the ended-span cache.
     */
    private fun resolveSpanName(
        myCtx: UTraceContextV2,
        status: UTraceRecordV2.Status,
        spanName: String?
    ): String {
        val spanID = myCtx.current
        val name = spanName?.takeIf { it.isNotBlank() } ?: synchronized(spanLock) {
            spanNames[spanID]?: spanNameCache[spanID]
        }
        var str = UTraceApp.getPkgName()
        if (!name.isNullOrBlank()) {
            str += "(${name})"
        }
        // A START record without a name stores nothing. Any other status moves the entry out of
        // the live table even when an explicit name was passed.
        synchronized(spanLock) {
            if (status == UTraceRecordV2.Status.START) {
                if (!spanName.isNullOrBlank()) {
                    spanNames.put(spanID, spanName)
                }
            } else {
                spanNames.remove(spanID)?.let {
                    spanNameCache.put(spanID, it)
                }
            }
        }
        return str
    }

    /**
     * Runs on the thread that called addTrace2. The insert itself goes to DBWrapper, which was
     * built with the IO looper.
     */
    private fun addTraceInThread2(record: UTraceRecordV2) {
        val myContext = context ?: run {
            Logs.debug(TAG, "addTraceInThread() context=null")
            return
        }
        // In debug mode every record is logged at DEBUG level; otherwise it is logged at INFO only
        // when the rate limiter allows it.
        if (Logs.isDebugEnabled() || rateLimiter.tryTrigger()) {
            Logs.log(if (Logs.isDebugEnabled()) Log.DEBUG else Log.INFO, TAG, "addTraceInThread() record=$record")
        }
        // The prefix must be set before the database is named, because both the file name and the
        // isPendingDB match depend on it.
        ensureDbNamePrefix(myContext)
        if (overflowFilter.isOverflow(record)) return // 数据溢出过滤
        // Only this first pass, which comes after the prefix is set and the overflow check passes,
        // starts the window chain.
        if (needsWindowTask) {
            postWindowTask2()
            needsWindowTask = false // 供一个窗口任务使用即可
        }
        ensureOpenDB2(myContext)
        dbWrapper?.insert(record)
    }

    private fun ensureDbNamePrefix(context: Context) {
        if (dbNamePrefix.isBlank()) {
            val (first, second) = TraceUtil.getRecordNamePair(
                context, SdkUtils.customModuleName() ?: UTraceApp.getModuleName(), false
            )
            dbNamePrefix = "${second}_$first"
        }
    }

    private fun postWindowTask2() {
        // The delay lands just after the next window boundary, plus up to 3 s of jitter. Example:
        // with dbWindow 600000 and now 1000000, now % dbWindow is 400000, so the delay is 200000
        // ms plus 0 to 3000 ms.
        val now = System.currentTimeMillis()
        val dbWindow = ApiService.config().dbWindow()
        // 添加随机延时
        val delay = dbWindow - now % dbWindow + (0..3000L).random()
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "postWindowTask()" +
                " delay=${delay.toFloat() / 60000}min dbWindow=$dbWindow"
            )
        }
        ioThread?.handler()?.postDelayed({ windowTaskEntry() }, delay)
    }

    /**
     * Zero at startup, so the first sendWindow bucket of wall-clock time that differs from bucket
     * 0 allows a send.
     */
    private var lastSendWindow: Long = 0
    private val overflowFilter = Overflow()
    private val shutdown = AtomicBoolean(false)
    private val rateLimiter = RateLimiter()

    // 关闭当前日志库，处理时间窗任务，并调度下一个时间窗任务
    private fun windowTaskEntry() {
        // Closing first sets dbHelper to null, so the next insert opens a file named for the new
        // window instead of writing into the old one.
        closeDB2()
        processWindowTask2()
        postWindowTask2()
    }

    // 每个固定时间窗用一个数据库
    private fun ensureOpenDB2(context: Context) {
        // Both must be set to skip reopening. After closeDB2 only the helper is null, so this path
        // reopens and switches the existing wrapper.
        if (dbWrapper != null && dbHelper != null) return
        val dbDir = getDbDir(context) ?: run {
            Logs.debug(TAG, "ensureOpenDB() dbDir=null")
            return
        }
        val looper = ioThread?.looper() ?: run {
            Logs.warn(TAG, "ensureOpenDB() ioLooper=null")
            return
        }
        runCatching {
            val now = System.currentTimeMillis()
            val dbWindow = ApiService.config().dbWindow()
            // The window start is used as the file timestamp. Example: dbWindow 600000 and now
            // 1000000 give 600000, so every record in that window goes to the same file.
            val dbFileDate = now - now % dbWindow
            currentDbName = "${dbNamePrefix}_${dbWindowFormat.format(Date(dbFileDate))}"

            val dbFile = "${currentDbName}.db"
            val dbPathFile = File(dbDir, dbFile)
            val helper = TraceDBHelper(context, dbPathFile.absolutePath)
            if (dbWrapper == null) {
                dbWrapper = DBWrapper(helper.writableDatabase, looper, 100L, 20)
            } else {
                dbWrapper?.switchDatabase(helper.writableDatabase)
            }

            Logs.info(TAG, "ensureOpenDB()" +
                " dbPathFile=$dbPathFile dbWindow=$dbWindow"
            )
            // The previous helper is closed only after the wrapper already points at the new
            // database.
            runCatching { dbHelper?.close() }.onFailure {
                Logs.info(TAG, "ensureOpenDB() close previous db fails. exception=$it")
            }
            dbHelper = helper
        }.onFailure {
            Logs.fail(TAG, "ensureOpenDB() create db fails. exception=$it", it)
        }
    }

    // 关闭当前日志库
    private fun closeDB2() {
        // Flushing before close pushes buffered inserts into the file that is about to be sent.
        runCatching {
            dbWrapper?.flush()
            dbHelper?.close()
        }.onFailure { Logs.info(TAG, "closeDB() exception=$it") }
        dbHelper = null
    }

    // 清理过期日志数据库文件，在发送数据库的相同线程执行
    // 注意：需要先发完再删除
    private fun deleteExpiredDBs2(dbDir: File, currentTime: Long) {
        // A file expires when either the timestamp in its name or its last-modified time is older
        // than currentTime minus expireWindow.
        val dbDeleteWindow = ApiService.config().expireWindow()
        val dbExpireTime = currentTime - dbDeleteWindow
        var totalNum = 0
        var deleteNum = 0
        var failedNum = 0
        val delFiles = dbDir.listFiles { file ->
            totalNum++
            val name = file.name
            val expiredByTs = runCatching {
                val lastDot = name.lastIndexOf('.')
                // Takes the 16 characters just before the last dot, which matches the length of
                // the yyyy_MM_dd_HH_mm pattern. A name without a dot or with an unparsable stamp
                // throws, which counts as not expired by name.
                val dbWindowTime = dbNameParser.parse(name.substring(lastDot - 16, lastDot))?.time ?: 0L
                dbWindowTime < dbExpireTime
            }.onFailure { Logs.info(TAG, "deleteExpiredDB() expiredByTs exception=$it") }.getOrElse { false }
            val expiredByFt = runCatching { file.lastModified() < dbExpireTime }.onFailure { Logs.info(TAG, "deleteExpiredDB() expiredByFt exception=$it") }.getOrElse { false }
            expiredByTs || expiredByFt
        }
        delFiles?.forEach { file ->
            runCatching {
                val deleted = file.delete()
                if (deleted) {
                    deleteNum++
                } else {
                    failedNum++
                }
                Logs.info(TAG, "deleteExpiredDBs() delete file=$file deleted=$deleted")
            }.onFailure {
                Logs.info(TAG, "deleteExpiredDBs() delete file=$file exception=$it")
                failedNum++
            }
        }
        Logs.info(TAG, "deleteExpiredDBs()" +
            " expireWindow=$dbDeleteWindow total=$totalNum deleted=$deleteNum failed=$failedNum"
        )
    }

    // 每个发送时间窗最多发送一次当前时间窗之前的数据库
    private fun processWindowTask2() {
        val state = ApiService.config()
        val sendWindow = state.sendWindow()
        val now = System.currentTimeMillis()
        // Compares wall-clock buckets of sendWindow length. Example: with 3600000, times 7300000
        // and 7500000 both fall in bucket 2, so no send; 10900000 falls in bucket 3, so a send is
        // allowed.
        val canSend = lastSendWindow / sendWindow != now / sendWindow
        Logs.info(TAG, "processWindowTask() sendWindow=$sendWindow canSend=$canSend")
        if (!canSend) return

        // 开机后一段时间内不进行发送
        val sysTime = SystemClock.elapsedRealtime()
        val knockTime  = state.bootDelay()
        if (sysTime < knockTime) {
            Logs.info(TAG, "processWindowTask() won't send files within ${knockTime / 60000}min from boot." +
                " elapse=${sysTime.toFloat() / 60000}min"
            )
            return
        }
        // lastSendWindow is updated only after the boot-delay check passes, so a send skipped
        // because of boot delay is retried on a later window.
        lastSendWindow = now
        val dbWindow = state.dbWindow()
        // The upper bound is the name of the current window's file. The timestamp is zero-padded,
        // so string order follows time order, and only earlier windows count as pending.
        sendableDbName = "${dbNamePrefix}_${dbWindowFormat.format(Date(now - now % dbWindow))}"

        // 耗时操作放子线程
        ipcThread?.handler()?.post { processWindowTaskOnIo(now) }
    }

    // 在IPC线程进行
    private fun processWindowTaskOnIo(windowTime: Long) {
        // Runs on the IPC looper with the time captured when the task was posted, and that same
        // time is used for expiry.
        if (shutdown.get()) {
            Logs.info(TAG, "processWindowTask() already shutdown")
            return
        }
        val dbDir = getDbDir(context) ?: run {
            Logs.debug(TAG, "processWindowTask() dbDir=null")
            return
        }
        sendDBs2(dbDir)
        deleteExpiredDBs2(dbDir, windowTime)
    }


    // 解析服务入口
    private fun resolveService(intent: Intent): ResolveInfo? {
        return context?.packageManager?.resolveService(
            intent, PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )
    }

    /**
     * Only .db files are opened and sent, under the sub-bundle key "send_dbs" and keyed by file
     * name. The reply's "received_dbs" list decides which pending files are deleted.
     */
    private fun sendDBs2(dbDir: File) {
        val pendingDBFiles = dbDir.listFiles { f -> isPendingDB(f) }
        Logs.info(TAG, "sendDBs() pendingDBFiles=${pendingDBFiles?.mapTo(ArrayList(pendingDBFiles.size)) { it.name }}")
        if (pendingDBFiles.isNullOrEmpty()) return
        val fds = pendingDBFiles.filter { it.name.endsWith(".db") }
            .mapNotNull {
                runCatching {
                    ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
                }.onFailure { e -> Logs.info(TAG, "sendDBs() open file error. file=$it exception=$e") }.getOrNull()?.let { fd -> it.name to fd }
            }.toMap()
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "sendDBs() fds=${fds.keys}")
        }
        val sendBundle = Bundle().apply {
            // fd放在bundle内嵌的子bundle里
            putBundle("send_dbs", Bundle().apply {
                fds.forEach { entry ->
                    putParcelable(entry.key, entry.value)
                }
            })
        }
        val recvBundle = invokeSendTraceFiles2(sendBundle)
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "sendDBs() recvBundle=${recvBundle?.size()}|${recvBundle}")
        }
        val receivedDBs = recvBundle?.getStringArrayList("received_dbs")
        Logs.info(TAG, "sendDBs() receivedDBs=$receivedDBs")
        // Descriptors are closed whatever the result, since the service has either read them
        // during the call or will not get them.
        fds.forEach { it.value.runCatching { close() } }
        // A pending file is deleted when its own name, or its name from SdkUtils.nameWithoutSuffix
        // plus ".db", was acknowledged. Companion files of a received database are therefore
        // removed along with it.
        pendingDBFiles.filter { receivedDBs?.contains(it.name) == true || receivedDBs?.contains(SdkUtils.nameWithoutSuffix(it) + ".db") == true }
            .forEach {
                Logs.info(TAG, "sendDBs() send complete, delete now: $it")
                it.delete() // 确认后立即删除
            }

        ApiService.updateConfig(recvBundle?.getBundle("sdk_config"), "sendDBs")
    }
    // 过滤待发送 uTrace trace文件
    private fun isPendingDB(file: File): Boolean {
        if (!file.name.startsWith(dbNamePrefix)) return false
        // The comparison is strict, so the current window's file, whose name equals
        // sendableDbName, is never sent.
        return SdkUtils.nameWithoutSuffix(file) < sendableDbName
    }
    // 退出时销毁临时数据及连接
    private fun uninitDB() {
        runCatching {
            dbWrapper?.flush()
            dbHelper?.close()
        }.onFailure {
            Logs.info(TAG, "uninit() close db fails. exception=$it")
        }
        dbHelper = null
        dbWrapper = null
    }
    // 退出时解绑服务
    private fun disconnectService() {
        service = null
        serviceConnection?.let { it.unbind() }
        serviceConnection = null
    }

    /**
     * Makes at most two attempts. A failure drops the cached connection so the second attempt
     * rebinds from scratch. A successful call that returns null, including when binding yields no
     * service, returns null without a retry.
     */
    private fun invokeSendTraceFiles2(sendBundle: Bundle): Bundle? {
        val ret = runCatching { bindServiceSync2()?.sendTraceFiles(sendBundle) }
        ret.onFailure {
            Logs.fail(TAG, "invokeSendTraceFiles() fails. exception=$it", it)
            serviceConnection?.unbind()
            service = null
            serviceConnection = null
        }.onSuccess { return it }
        val ret2 = runCatching { bindServiceSync2()?.sendTraceFiles(sendBundle) }
        ret2.onFailure {
            Logs.fail(TAG, "invokeSendTraceFiles() retrial fails. exception=$it", it)
            serviceConnection?.unbind()
            service = null
            serviceConnection = null
        }

        return ret2.getOrNull()
    }

    /**
     * Blocks the calling IPC thread. Bind callbacks arrive on the main thread, so the 10 s timeout
     * is the only limit on the wait.
     */
    private fun bindServiceSync2(): IUTraceInterface? {
        if (shutdown.get()) {
            Logs.debug(TAG, "bindServiceSync() isShutdown=true")
            return null
        }
        // A cached interface is reused without checking that it is still alive; a failing call in
        // invokeSendTraceFiles2 clears it.
        service?.let { return it }
        val serviceFuture = bindServiceAsync()
        // Shutdown is checked again after the wait, because uninit2 may have run while this thread
        // was blocked.
        val service = runCatching {
            // 限制等待绑定的超时时间
            serviceFuture.get(10000L, TimeUnit.MILLISECONDS)
        }.onFailure {
            Logs.info(TAG, "bindServiceSync() exception=$it")
            serviceConnection?.unbind()
            serviceConnection = null
        }.getOrNull()?.let {
            if (shutdown.get()) {
                Logs.debug(TAG, "bindServiceSync() isShutdown=true")
                null
            } else {
                it
            }
        }
        this.service = service
        return service
    }

    /**
     * Tries the known service packages in order and uses the first one that resolves. Its service
     * must declare the senddbs meta-data flag as true before it is bound. Every early exit
     * completes the future exceptionally, so the caller's get fails fast instead of timing out.
     */
    private fun bindServiceAsync(): Future<IUTraceInterface> {
        val future = CompletableFuture<IUTraceInterface>()
        val context = this.context
        if (context == null) {
            Logs.warn(TAG, "bindServiceSyncInner() context=null")
            future.completeExceptionally(IllegalStateException("context=null"))
            return future
        }

        // 1、获取安装的UTrace服务支持的包名
        val intentList = ServicePackages.packageNames().map { Intent().setComponent(ComponentName(it, "com.oplus.utrace.core.UTraceService")) }
        var resolvedInfo: ResolveInfo? = null
        for (intent in intentList) {
            Logs.debug(TAG, "bindServiceSyncInner() \u5f53\u524d\u5c1d\u8bd5\u89e3\u6790\u7684intent\u4e3a $intent")
            resolvedInfo = resolveService(intent)
            if (resolvedInfo != null) {
                break
            }
        }
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "bindServiceSyncInner()" +
                    " resolvedInfo=$resolvedInfo serviceInfo=${resolvedInfo?.serviceInfo}" +
                    " metaData=${resolvedInfo?.serviceInfo?.metaData?.let { "${it.size()}|$it" }}"
            )
        }
        val serviceInfo = resolvedInfo?.serviceInfo
        if (serviceInfo == null) {
            Logs.warn(TAG, "bindServiceSyncInner() resolvedInfo?.serviceInfo==null")
            future.completeExceptionally(RuntimeException("can't resolve service intent"))
            return future
        }

        // 2、检查支持的包名是否可以传输文件信息
        val packageName = serviceInfo.packageName
        // A missing meta-data bundle or flag counts as false.
        val isSupport = serviceInfo.metaData?.getBoolean("com.oplus.utrace.core.senddbs", false) == true
        if (!isSupport) {
            Logs.warn(TAG, "bindServiceSyncInner() com.oplus.utrace.core.senddbs=false packageName=$packageName")
            future.completeExceptionally(UnsupportedOperationException("com.oplus.utrace.core.senddbs=false"))
            return future
        }

        // 3、绑定包名服务
        val res = runCatching {
            val newServiceConnection = MyServiceConnection(context, future)

            val intent = Intent().setComponent(
                ComponentName(packageName, "com.oplus.utrace.core.UTraceService")
            )
            Logs.info(TAG, "bindServiceSyncInner() intent=$intent")
            context.bindService(intent, newServiceConnection, Context.BIND_AUTO_CREATE)
            // The flag is set whatever bindService returned, so later unbind and onUnbound calls
            // will still run for this connection.
            newServiceConnection.connected.set(true)

            // 解绑时释放引用
            newServiceConnection.onUnbound = {
                service = null
                serviceConnection = null
            }
            newServiceConnection
        }.onFailure {
            Logs.info(TAG, "bindServiceSyncInner() bindService fails. exception=$it")
            future.completeExceptionally(it)
        }
        serviceConnection = res.getOrNull()
        return future
    }

    /**
     * getAndSet makes this one-shot. The teardown tasks are posted before the loopers quit, and
     * quitSafely still runs messages that are already due, so they run. The pending delayed window
     * task is dropped.
     */
    fun uninit2() {
        val isShutdown = shutdown.getAndSet(true)
        Logs.info(TAG, "uninit() shutdown=$isShutdown")
        if (isShutdown) return
        ioThread?.handler()?.post { uninitDB() }
        ipcThread?.handler()?.post { disconnectService() }
        listOf(ioThread, ipcThread)
            .map { it?.looper() }.map { if (it?.thread === Looper.getMainLooper().thread) null else it } // 不能对mainLooper退出
            .forEach { it?.quitSafely() }
    }
}
