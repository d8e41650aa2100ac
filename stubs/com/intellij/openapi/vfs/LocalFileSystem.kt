// Stand-in for IntelliJ IDEA's LocalFileSystem and VirtualFileUtil (the kotlin-compiler jar lacks them):
// both answer from the jar's core local file system.
package com.intellij.openapi.vfs

class LocalFileSystem private constructor() {
    fun findFileByPath(path: String): VirtualFile? =
        VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL).findFileByPath(path)

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance() = instance
    }
}

object VirtualFileUtil {
    @JvmStatic
    fun readText(file: VirtualFile): String? = String(file.contentsToByteArray(), file.charset)
}
