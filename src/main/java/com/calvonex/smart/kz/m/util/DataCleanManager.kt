package com.calvonex.smart.kz.m.util

import java.io.File
import java.util.Locale

/**
 * Size and clearing of a cache folder.
 */
object DataCleanManager {

    /**
     * Total size of the file or folder, formatted, e.g. "0B", "12.50KB", "3.20MB".
     */
    fun getCacheSize(file: File): String = formatSize(getFolderSize(file))

    private fun getFolderSize(file: File): Long {
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
    }

    /**
     * Deletes everything under filePath; the folder itself too when deleteThisPath is true.
     */
    fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (filePath.isEmpty()) return
        val file = File(filePath)
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        }
        if (deleteThisPath || !file.isDirectory) file.delete()
    }

    private fun formatSize(size: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        if (size < 1024) return "${size}B"
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
