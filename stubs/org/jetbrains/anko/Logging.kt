// Stand-in for Anko Commons (org.jetbrains.anko) logging: AnkoLogger gives its implementers a log tag.
package org.jetbrains.anko

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}
