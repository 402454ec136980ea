package lib.common.util.file

import java.io.File

object PathUtils {

    /** The folder that holds the file, or null for a null path or a path without one. */
    fun getParentPath(path: String?): String? = path?.let { File(it).parent }
}
