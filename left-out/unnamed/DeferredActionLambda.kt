/*
 * Acts as a no-argument function whose id picks the action. Ids 0 and 1 produce and check a data
 * file, id 2 creates an object from a DataStoreScope, and any other id toggles a Player between
 * play and pause. The target is cast to the type each id expects, so a mismatched target throws
 * ClassCastException.
 */
package unnamed

import androidx.media3.common.Player
import java.io.File
import kotlin.io.extension

class DeferredActionLambda(private val target: Any, private val id: Int) : () -> Any {

    // Produces the data file and checks it: a single active store per file, or the Preferences file extension
    fun resolveFile(): File {
        return when (id) {
            0 -> {
                val file = (target as ArticleWriter).produceFile() as File
                val path = file.absolutePath
                // The shared path set is guarded by its lock, so two stores claiming the same
                // absolute path fail the check with IllegalStateException.
                synchronized(ArticleWriter.activeFilesLock) {
                    check(!ArticleWriter.activeFiles.contains(path)) {
                        "There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                    }
                    ArticleWriter.activeFiles.add(path)
                }
                file
            }
            else -> {
                val file = (target as Function0<*>).invoke() as File
                // The file extension is checked without the dot, so only names ending in
                // .preferences_pb pass.
                check(file.extension == "preferences_pb") {
                    "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                }
                file
            }
        }
    }
    
    override fun invoke(): Any {
        return when (id) {
            0 -> resolveFile()
            1 -> resolveFile()
            // Ids 0 and 1 both go through resolveFile, which tells them apart by id.
            2 -> createFromScope(target as DataStoreScope)
            else -> {
                // For any id from 3 upward, this returns Unit after toggling playback.
                val exoPlayer = target as Player
                if (exoPlayer.isPlaying) {
                    exoPlayer.pause()
                } else {
                    exoPlayer.play()
                }
            }
        }
    
    }
}
