package com.oplus.gallery.foundation.fileaccess.extension

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import android.util.Log
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode.MODE_READ
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode.MODE_READ_AND_WRITE
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode.MODE_READ_AND_WRITE_AND_TRUNC
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

class FileExtendedContainer : Closeable {
    /**
     * The value 0 means no native container is bound. isAvailable() and every public operation
     * rely on this.
     */
    private var nativePointer = NATIVE_NULL_POINTER
    private var parcelFileDescriptor: ParcelFileDescriptor? = null
    /**
     * Queries share the read lock. Editor operations and close() take the write lock exclusively.
     */
    private var lock = ReentrantReadWriteLock()
    /**
     * Decides whether close() also closes parcelFileDescriptor. It is true for descriptors opened
     * from a path or uri and follows closeFdWhenCloseContainer for caller-supplied ones.
     */
    private var isFdOpenedInternal = true
    /**
     * Remembers the mode of the current source. editor() refuses to edit when it is MODE_READ.
     */
    private var openFileMode = MODE_READ

    /**
     * Get tag in the file
     */
    fun getTag(): String? {
        lock.read {
            if (!isAvailable()) {
                Log.e(TAG, "Instance is closed when get tag, should call setDataSource first.")
                return null
            }
            // The native tag bytes are decoded as UTF-8, the same charset setTag() encodes with.
            nativeGetTag(nativePointer)?.let {
                return String(it)
            } ?: run {
                Log.w(TAG, "Tag array is null.")
                return null
            }
        }
    }

    /**
     * Set the open file and options to the file container
     * @param path the path of the file
     * @param openFileMode @see[OpenFileMode]
     */
    fun setDataSource(path: String, openFileMode: OpenFileMode = MODE_READ): Boolean {
        val accessMode = when (openFileMode) {
            MODE_READ -> {
                ParcelFileDescriptor.MODE_READ_ONLY
            }
            MODE_READ_AND_WRITE -> {
                ParcelFileDescriptor.MODE_READ_WRITE
            }
            MODE_READ_AND_WRITE_AND_TRUNC -> {
                ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_TRUNCATE
            }
        }
        try {
            val parcelFileDescriptor = ParcelFileDescriptor.open(File(path), accessMode)
            val result = if (parcelFileDescriptor != null) {
                // Descriptors opened here are marked as internally opened, so close() closes them.
                val result = setDataSourceInternal(parcelFileDescriptor, openFileMode = openFileMode)
                Log.e(TAG, "Set data source with file path success? $result.")
                result
            } else {
                Log.e(TAG, "Open file path failed with null value returned.")
                false
            }
            // On failure the container has not taken the descriptor, so it is closed here to avoid
            // leaking it. On success the container owns it and closes it in close().
            if (!result) {
                parcelFileDescriptor?.close()
            }
            return result
        } catch (err: Throwable) {
            Log.e(TAG, "Open file path failed with exception ${err.message}")
        }
        return false
    }

    /**
     * Check whether it is an extended file
     * @return true if it is an extended file, otherwise false
     */
    fun isExtendFileType(): Boolean {
        lock.read {
            if (!isAvailable()) {
                Log.e(TAG, "Instance is closed when check file type, should call setDataSource first.")
                return false
            }
            return nativeIsExtendFileType(nativePointer)
        }
    }

    /**
     * Get [Editor] instance to edit the file container
     */
    fun editor(): Editor? {
        // Editing needs a descriptor opened for writing. Read-only containers get no editor, so
        // callers must handle null.
        if (openFileMode == MODE_READ) {
            Log.e(TAG, "[Editor], current openFileMode is READ_ONLY, should setDataSource with MODE_READ_AND_WRITE")
            return null
        }
        return Editor()
    }

    /**
     * Get the custom extended data in the file
     * @param itemName the name of the extension data
     * @return null if failed, or return the extension data
     */
    fun getExtensionData(itemName: String): ByteArray? {
        lock.read {
            // An empty name returns null before availability is checked, so it reads the same as a
            // missing item.
            if (itemName.isEmpty()) {
                Log.w(TAG, "Extension name is empty, just return empty content.")
                return null
            }
            if (!isAvailable()) {
                Log.e(TAG, "Instance is closed when get extension data, should call setDataSource first.")
                return null
            }
            // Names are sent to native code as UTF-8 bytes, matching how addExtensionData stores
            // them.
            val nameBytes = itemName.toByteArray()
            return nativeGetExtensionData(nativePointer, nameBytes)
        }
    }

    /**
     * Get the original data in the file
     * @return null if failed, or return the original data
     */
    fun getOriginalData(): ByteArray? {
        lock.read {
            if (!isAvailable()) {
                Log.e(TAG, "Instance is closed when get original data, should call setDataSource first.")
                return null
            }
            return nativeGetOriginalData(nativePointer).also {
                Log.d(TAG, "Get original data success? ${it != null}")
            }
        }
    }

    /**
     * Get the original data in the file
     * @return -1 if failed, or return the original data length
     */
    fun getOriginalDataLength(): Int {
        lock.read {
            if (!isAvailable()) {
                Log.e(TAG, "Instance is closed when get original data, should call setDataSource first.")
                return -1
            }
            // The native result is returned as is. Callers treat any value of zero or below as
            // unusable.
            return nativeGetOriginalDataLength(nativePointer)
        }
    }

    /**
     * Clone all data including original data and extension data to target file
     */
    fun clone(path: String, cloneMode: CloneMode = CloneMode.WHOLE_FILE): Boolean {
        // Whole-file and original-only clones rewrite the destination from the start, so it is
        // truncated. An extension-only clone adds to the destination's existing content, so that
        // content is kept.
        val destinationAccessMode = when (cloneMode) {
            CloneMode.WHOLE_FILE, CloneMode.ORIGINAL_ONLY -> {
                ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
            }
            CloneMode.EXTENSION_ONLY -> {
                ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
            }
        }
        try {
            val destinationFileDescriptor = ParcelFileDescriptor.open(File(path), destinationAccessMode)
                ?: run {
                    Log.e(TAG, "Open file path returns null when clone file.")
                    return false
                }
            // The destination descriptor is closed once the clone finishes, whatever the result.
            // It is never stored in this container.
            return destinationFileDescriptor.use {
                clone(it, cloneMode).also {
                    Log.d(TAG, "Clone file with path and mode $cloneMode success? $it")
                }
            }
        } catch (err: Throwable) {
            Log.e(TAG, "Open file path failed when clone file with exception ${err.message}")
        }
        return false
    }

    /**
     * Set the open file and options to the file container
     * @param descriptor the source file descriptor
     * @param openFileMode @see[OpenFileMode]
     * @param closeFdWhenCloseContainer whether to close the file descriptor with container
     */
    fun setDataSource(
        descriptor: ParcelFileDescriptor,
        openFileMode: OpenFileMode = MODE_READ,
        closeFdWhenCloseContainer: Boolean = false
    ): Boolean {
        // closeFdWhenCloseContainer defaults to false, so by default the caller keeps ownership of
        // the descriptor.
        return setDataSourceInternal(descriptor, closeFdWhenCloseContainer, openFileMode)
    }

    /**
     * Set the open file and options to the file container
     * @param context the context
     * @param uri the file uri for the operation
     * @param openFileMode @see[OpenFileMode]
     */
    fun setDataSource(context: Context, uri: Uri, openFileMode: OpenFileMode = MODE_READ): Boolean {
        try {
            val parcelFileDescriptor =
                context.contentResolver.openFileDescriptor(uri, openFileMode.mode)
            val result = if (parcelFileDescriptor != null) {
                val result = setDataSourceInternal(parcelFileDescriptor, openFileMode = openFileMode)
                Log.e(TAG, "Set data source with uri success? $result.")
                result
            } else {
                Log.e(TAG, "Open file uri failed with null value returned. $uri")
                false
            }
            if (!result) {
                parcelFileDescriptor?.close()
            }
            return result
        } catch (err: Throwable) {
            Log.e(TAG, "Open file uri failed with exception ${err.message}")
        }
        return false
    }

    /**
     * clone file to another file
     * @param context the context
     * @param uri the file uri for the operation
     * @param cloneMode the clone mode for the operation
     */
    fun clone(context: Context, uri: Uri, cloneMode: CloneMode = CloneMode.WHOLE_FILE): Boolean {
        // Uses the same truncation choice as the path overload, expressed as an OpenFileMode whose
        // mode string goes to the content resolver.
        val destinationOpenFileMode = when (cloneMode) {
            CloneMode.WHOLE_FILE, CloneMode.ORIGINAL_ONLY -> {
                OpenFileMode.MODE_READ_AND_WRITE_AND_TRUNC
            }
            CloneMode.EXTENSION_ONLY -> {
                OpenFileMode.MODE_READ_AND_WRITE
            }
        }
        try {
            val destinationFileDescriptor =
                context.contentResolver.openFileDescriptor(uri, destinationOpenFileMode.mode)
                    ?: run {
                        Log.e(TAG, "Open file path failed when clone file with null value.")
                        return false
                    }
            return destinationFileDescriptor.use {
                clone(it, cloneMode).also {
                    Log.d(TAG, "Clone file with uri and mode $cloneMode success? $it")
                }
            }
        } catch (err: Throwable) {
            Log.e(TAG, "Failed to open file uri when clone with exception ${err.message}")
            return false
        }
    }

    /**
     * True only between a successful setDataSource and close().
     */
    private fun isAvailable(): Boolean {
        return (nativePointer != NATIVE_NULL_POINTER)
    }

    /**
     * Clone the data selected by the clone mode to the destination file
     * @param cloneMode the clone mode for the operation
     * @param dstFileDescriptor the destination file descriptor
     */
    private fun clone(dstFileDescriptor: ParcelFileDescriptor, cloneMode: CloneMode = CloneMode.WHOLE_FILE): Boolean {
        return when (cloneMode) {
            CloneMode.WHOLE_FILE, CloneMode.ORIGINAL_ONLY -> {
                cloneUsingJavaApi(dstFileDescriptor, cloneMode)
            }
            CloneMode.EXTENSION_ONLY -> {
                cloneUsingExtendedLib(dstFileDescriptor, cloneMode)
            }
        }
    }

    private fun cloneUsingExtendedLib(dstFileDescriptor: ParcelFileDescriptor, cloneMode: CloneMode): Boolean {
        if (cloneMode != CloneMode.EXTENSION_ONLY) {
            Log.e(TAG, "Not support clone by extend file lib with mode $cloneMode")
            return false
        }
        // A temporary container is opened over the destination in read-write mode, so its editor()
        // is non-null. Extension data is copied from this container into it and committed before
        // the temporary container is closed.
        FileExtendedContainer().use { editDes ->
            editDes.setDataSourceInternal(dstFileDescriptor, openFileMode = MODE_READ_AND_WRITE)
            return editDes.editor()?.let {
                it.copyAllExtensionData(this) and it.commit()
            } ?: run {
                Log.d(TAG, "[cloneUsingExtendedLib] failed with editor instance is null.")
                false
            }
        }
    }

    private fun cloneUsingJavaApi(dstFileDescriptor: ParcelFileDescriptor, cloneMode: CloneMode): Boolean {
        if (cloneMode != CloneMode.ORIGINAL_ONLY && cloneMode != CloneMode.WHOLE_FILE) {
            Log.e(TAG, "Not support clone by java api with mode $cloneMode")
            return false
        }
        // Without a bound source descriptor there is nothing to copy from.
        val targetFd = parcelFileDescriptor ?: return false
        FileOutputStream(dstFileDescriptor.fileDescriptor).use { fileOutputStream ->
            FileInputStream(targetFd.fileDescriptor).use { inputStream ->
                try {
                    val src = fileOutputStream.channel
                    val destination = inputStream.channel
                    val totalSize = when (cloneMode) {
                        CloneMode.ORIGINAL_ONLY -> {
                            // For ORIGINAL_ONLY only the leading original bytes are copied. For
                            // example, an original length of 1000 in a 1500-byte file copies bytes
                            // 0 to 999. A negative length falls back to copying the whole file.
                            val originalLength = nativeGetOriginalDataLength(nativePointer).toLong()
                            if (originalLength < 0) {
                                Log.w(TAG, "Read original data length failed with result $originalLength")
                                destination.size()
                            } else {
                                originalLength
                            }
                        }
                        CloneMode.WHOLE_FILE -> {
                            destination.size()
                        }
                        else -> {
                            throw UnsupportedOperationException()
                        }
                    }
                    // The source channel's position is moved to 0 for the copy and then put back,
                    // so later reads through the container's descriptor start where they were.
                    val originalPosition = destination.position()
                    val offset = 0L
                    destination.position(offset)
                    val count = 0L
                    // Bytes are written from offset 0 of the output file, reading up to totalSize
                    // bytes from the input channel's position, which was just set to 0.
                    val size = src.transferFrom(destination, count, totalSize)
                    destination.position(originalPosition)
                    Log.d(TAG, "Successful clone file size $size, total size $totalSize")
                } catch (err: Throwable) {
                    Log.e(TAG, "Clone file failed with exception ${err.message}")
                    return false
                }
            }
        }
        return true
    }

    private fun setDataSourceInternal(
        parcelFileDescriptor: ParcelFileDescriptor,
        isFdOpenedInternal: Boolean = true,
        openFileMode: OpenFileMode = MODE_READ
    ): Boolean {
        lock.read {
            // A container holds one source at a time. Call close() before binding another,
            // otherwise the earlier native container and descriptor would be orphaned.
            if (isAvailable()) {
                Log.e(TAG, "Container is in use now, should not call setDataSource.")
                return false
            }
            // The native side only gets read-only or read-write. Truncation has already happened
            // when the descriptor was opened, so both write modes map to the same value.
            nativePointer = nativeSetDataSource(
                parcelFileDescriptor.fd, openFileMode.toFileFDMode().mode, DataSourceMode.MODE_FILE.mode
            )
            if (!isAvailable()) {
                Log.e(TAG, "Native set data source returned null pointer.")
                return false
            }
            this.parcelFileDescriptor = parcelFileDescriptor
            this.isFdOpenedInternal = isFdOpenedInternal
            this.openFileMode = openFileMode
        }
        return true
    }

    private fun OpenFileMode.toFileFDMode(): FileFdMode {
        return when (this) {
            MODE_READ -> {
                FileFdMode.READ_ONLY
            }
            MODE_READ_AND_WRITE, MODE_READ_AND_WRITE_AND_TRUNC -> {
                FileFdMode.READ_AND_WRITE
            }
        }
    }

    /**
     * Close the container
     */
    override fun close() {
        // Get the write lock
        val writeLock = lock.writeLock()
        // Get the read lock
        val readLock = lock.readLock()
        // ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so a thread calling
        // close() from inside lock.read would block forever on writeLock. Its read holds are
        // counted here and released first. If the thread already owns the write lock, it can take
        // it again, so nothing is released. For example, two nested read blocks give a count of 2:
        // both are unlocked, and both are re-locked after closing.
        val readLockRetainCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        // Release the read lock to prevent deadlocks
        for (i in 0 until readLockRetainCount) {
            readLock.unlock()
        }
        writeLock.withLock {
            try {
                // Closes the file extended container instance
                nativeReleaseContainer(nativePointer)
                // Resetting to the null pointer makes isAvailable() false, so every later call
                // logs and returns its failure value (null, false or -1) instead of passing a
                // released pointer to native code.
                nativePointer = NATIVE_NULL_POINTER
                // A descriptor handed in by the caller stays the caller's to close unless
                // closeFdWhenCloseContainer was true. Descriptors opened by this class from a path
                // or uri are always closed here.
                if (isFdOpenedInternal) {
                    parcelFileDescriptor?.close()
                }
                Log.d(TAG, "Close file extend container instance success.")
            } finally {
                // Re-acquires the read lock
                for (i in 0 until readLockRetainCount) {
                    readLock.lock()
                }
            }
        }
    }

    /**
     * Editor for [FileExtendedContainer] to edit the file container
     */
    inner class Editor {
        /**
         * Every write session starts under the write lock, so readers never observe a session half
         * begun. Changes made through the editor take effect only on commit().
         */
        init {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is not available when create editor, should call setDataSource first.")
                } else {
                    nativeBeginWrite(this@FileExtendedContainer.nativePointer)
                }
            }
        }

        /**
         * Set the original data to the file container
         * @param data the original data
         * @param length the length of the original data
         */
        fun setOriginalData(data: ByteArray, length: Int = data.size): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when set original data, should call setDataSource first.")
                    return false
                }
                val result = nativeSetOriginalData(this@FileExtendedContainer.nativePointer, data, length)
                Log.d(TAG, "Set original data result $result")
                return result == 0
            }
        }

        /**
         * Add extension data to the file container
         * @param itemName the name of the extension data
         * @param data the source date
         * @param length the length of the data
         * @return true if the operation was successful, false otherwise
         */
        fun addExtensionData(itemName: String, data: ByteArray, length: Int = data.size): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when add extension data, should call setDataSource first.")
                    return false
                }
                // Remove the existing item with empty data first, then write the new data.
                val deleteResult = nativeAddExtensionData(this@FileExtendedContainer.nativePointer,
                    itemName.toByteArray(), ByteArray(0), 0).also {
                    Log.d(TAG, "[addExtensionData] remove extension data result $it")
                }
                // The new data is written only after the old item is removed. If removal fails,
                // the add is skipped and the method returns false.
                val addResult = if (deleteResult == NATIVE_RESULT_OK) {
                    nativeAddExtensionData(this@FileExtendedContainer.nativePointer,
                        itemName.toByteArray(), data, length).also {
                        Log.d(TAG, "[addExtensionData] add extension data result $it")
                    }
                } else {
                    NATIVE_RESULT_DEFAULT
                }
                return deleteResult == NATIVE_RESULT_OK && addResult == NATIVE_RESULT_OK
            }
        }

        /**
         * Remove extension data from the file container
         * @param itemName the name of the extension data
         * @return true if the operation was successful, false otherwise
         */
        fun removeExtensionData(itemName: String): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when add extension data, should call setDataSource first.")
                    return false
                }
                nativeAddExtensionData(this@FileExtendedContainer.nativePointer,
                    itemName.toByteArray(), ByteArray(0), 0).let {
                    Log.d(TAG, "Remove extension data result $it")
                    return it == NATIVE_RESULT_OK
                }
            }
        }

        /**
         * Set the tag to the file container
         * @param tagName the name of the tag
         */
        fun setTag(tagName: String): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when set tag, should call setDataSource first.")
                    return false
                }
                val tagByteArray = tagName.toByteArray()
                nativeSetTag(this@FileExtendedContainer.nativePointer, tagByteArray).let {
                    Log.d(TAG, "Set tag result $it, nameBytes ${tagByteArray.contentToString()}, size ${tagByteArray.size}")
                    return it == NATIVE_RESULT_OK
                }
            }
        }

        /**
         * Copies all extension data from another file container into this one
         * @param src the source file container
         */
        fun copyAllExtensionData(src: FileExtendedContainer): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when copy AllExtensionData, should call setDataSource first.")
                    return false
                }
                nativeCopyAllExtensionData(
                    src.nativePointer,
                    this@FileExtendedContainer.nativePointer
                ).let {
                    Log.d(TAG, "CopyAllExtensionData result $it")
                    return it == NATIVE_RESULT_OK
                }
            }
        }

        /**
         * End a write operation (synchronize your data to the file)
         */
        fun commit(): Boolean {
            this@FileExtendedContainer.lock.write {
                if (!this@FileExtendedContainer.isAvailable()) {
                    Log.e(TAG, "Instance is null when commit, should call setDataSource first.")
                    return false
                }
                nativeEndWrite(this@FileExtendedContainer.nativePointer).let {
                    Log.d(TAG, "End write result $it")
                    return (it == NATIVE_RESULT_OK)
                }
            }
        }
    }

    /**
     * These integer values are passed to nativeSetDataSource and must keep their numbers.
     */
    private enum class FileFdMode(val mode: Int) {
        READ_ONLY(0),
        READ_AND_WRITE(1);
    }

    /**
     * Passed to nativeSetDataSource as its data source argument. Only MODE_FILE is used here.
     */
    private enum class DataSourceMode(val mode: Int) {
        MODE_MEMORY(0),
        MODE_FILE(1);
    }

    companion object {
        private const val TAG = "FileExtendedContainer"

        private const val NATIVE_NULL_POINTER = 0L
        private const val NATIVE_RESULT_OK = 0
        private const val NATIVE_RESULT_DEFAULT = -1

        init {
            try {
                // A load failure is only logged here. Any later native call then throws
                // UnsatisfiedLinkError, which the setDataSource overloads catch and report as
                // false.
                System.loadLibrary("gallery_fileextender")
            } catch (err: Throwable) {
                Log.e(TAG, "Failed to extract native libraries due to .so file $err")
            }
        }

        /**
         * Erase all extension data in the file
         * @param path the path of the file
         * @return true if the operation was successful, false otherwise
         */
        @JvmStatic
        fun eraseExtensionData(path: String): Boolean {
            // The temporary container is closed by use{}, which also closes the descriptor it
            // opened from the path.
            FileExtendedContainer().use { container ->
                val setDataSourceSuccess = container.setDataSource(path, MODE_READ_AND_WRITE)
                if (setDataSourceSuccess) {
                    return container.eraseExtensionData().also {
                        Log.d(TAG, "Erase data with path success ? $it.")
                    }
                } else {
                    return false
                }
            }
        }

        /**
         * Erase all extension data in the file
         * @param context the context of the file
         * @param uri the file uri for the operation
         * @return true if the operation was successful, false otherwise
         */
        @JvmStatic
        fun eraseExtensionData(context: Context, uri: Uri): Boolean {
            FileExtendedContainer().use { container ->
                val setDataSourceSuccess = container.setDataSource(context, uri, MODE_READ_AND_WRITE)
                if (setDataSourceSuccess) {
                    return container.eraseExtensionData().also {
                        Log.d(TAG, "Erase data with uri success ? $it.")
                    }
                } else {
                    return false
                }
            }
        }
    }

    /**
     * Erase all extension data in the file, Please make sure to use the open operation.
     * OPEN_MODE in setDataSource must be 'MODE_READ_AND_WRITE' mode
     * @return true if the operation was successful, false otherwise
     */
    fun eraseExtensionData(): Boolean {
        // A file with no extension data already has nothing to erase, so this counts as success.
        if (!isExtendFileType()) {
            return true
        }
        val originalDataByteArraySize = getOriginalDataLength()
        // A zero or negative length (−1 when the container is closed) gives no safe size to
        // truncate to, so the file is left untouched.
        if (originalDataByteArraySize <= 0) {
            Log.e(TAG, "Original data length is invalid with value $originalDataByteArraySize")
            return false
        }
        this.parcelFileDescriptor?.let {
            try {
                val status = Os.fstat(it.fileDescriptor)
                // The file is cut back to the original data length, which drops the extension
                // bytes after it. For example, a 1500-byte file with 1000 original bytes becomes
                // 1000 bytes. Equal sizes mean there is nothing to remove.
                if (status.st_size < originalDataByteArraySize) {
                    Log.e(
                        TAG, "File total length ${status.st_size} smaller than original data length $originalDataByteArraySize"
                    )
                    return false
                } else if (status.st_size > originalDataByteArraySize) {
                    // ftruncate needs a descriptor opened for writing. Both static
                    // eraseExtensionData overloads open with MODE_READ_AND_WRITE.
                    Os.lseek(it.fileDescriptor, 0, OsConstants.SEEK_SET)
                    Os.ftruncate(it.fileDescriptor, originalDataByteArraySize.toLong())
                }
                return true
            } catch (err: Throwable) {
                Log.e(TAG, "Failed to erase extension data with exception ${err.message}")
            }
        }
        return false
    }


    /**
     * Get tag of the extended file container
     */
    private external fun nativeGetTag(prt: Long): ByteArray?

    /**
     * Check whether it is an extended file
     */
    private external fun nativeIsExtendFileType(ptr: Long): Boolean

    /**
     * Set the open file and options to the file container
     */
    private external fun nativeSetDataSource(fd: Int, fdMode: Int, dataSourceMode: Int): Long

    /**
     * Get the custom extended data in the file
     * @param nameByteArray the name of the extension data
     */
    private external fun nativeGetExtensionData(ptr: Long, nameByteArray: ByteArray): ByteArray?

    /**
     * Get the original data in the file
     */
    private external fun nativeGetOriginalData(ptr: Long): ByteArray?

    /**
     * Get the original data length in the file
     */
    private external fun nativeGetOriginalDataLength(srcPtr: Long): Int

    /**
     * Start a write operation (The content will be synchronized to the file after commit)
     */
    private external fun nativeBeginWrite(ptr: Long): Int

    /**
     * Set the original data to the file container
     */
    private external fun nativeSetOriginalData(ptr: Long, src: ByteArray, length: Int): Int

    /**
     * Add extension data to the file container
     */
    private external fun nativeAddExtensionData(ptr: Long, nameByteArray: ByteArray, data: ByteArray, length: Int): Int

    /**
     * set tag for the file container
     */
    private external fun nativeSetTag(ptr: Long, tagNameByteArray: ByteArray): Int

    /**
     * set reserved space for the file container
     */
    private external fun nativeSetOriginalReservedSpace(byteCount: Int): Int

    /**
     * Copies all extension data from one file container to another
     */
    private external fun nativeCopyAllExtensionData(srcPtr: Long, desPtr: Long): Int

    /**
     * End a write operation (To make the commit take effect)
     */
    private external fun nativeEndWrite(ptr: Long): Int

    /**
     * Close the container
     */
    private external fun nativeReleaseContainer(ptr: Long): Int
}
