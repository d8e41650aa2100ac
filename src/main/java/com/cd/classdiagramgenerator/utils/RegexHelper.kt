/*
 * Holds patterns that read a namespace, group or Maven groupId from build-file text. Each pattern
 * captures the value in group 1.
 */
package com.cd.classdiagramgenerator.utils

object RegexHelper {
    const val KOTLIN_DSL_NAMESPACE_REGEX = "namespace\\s*=\\s*['\"]([a-zA-Z0-9._-]+)['\"]"
    const val GROOVY_NAMESPACE_REGEX = "namespace\\s+['\"]([a-zA-Z0-9._-]+)['\"]"
    val groupRegex = Regex("group\\s*=\\s*[\"']([^\"']+)[\"']")
    val groupIdRegex = Regex("<groupId>\\s*([^<]+)\\s*</groupId>")
}
