// Stand-in for IntelliJ IDEA's LocalFileSystem and VirtualFileUtil (the kotlin-compiler jar lacks them):
// both answer from the jar's core local file system.
package com.intellij.openapi.vfs

class LocalFileSystem private constructor() {
    private val core: VirtualFileSystem
        get() = VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL)

    fun findFileByPath(path: String): VirtualFile? = core.findFileByPath(path)

    fun refreshAndFindFileByPath(path: String): VirtualFile? = core.refreshAndFindFileByPath(path)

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
