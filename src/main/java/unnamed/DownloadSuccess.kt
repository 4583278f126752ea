/*
 * Success case of DownloadResult that holds the saved file plus a fixed message; hashCode combines
 * them as file hash times 31 plus message hash.
 */
package unnamed

import java.io.File

data class DownloadSuccess(val file: File) : DownloadResult() {
    val message: String = "Image downloaded successfully to Downloads/Chromux_Greetings!"

    override fun hashCode(): Int = file.hashCode() * 31 + message.hashCode()

    override fun toString(): String = "Success(file=$file, message=$message)"
}
