/*
 * Left out of the build: the library parts of unnamed/PermissionsHelper.kt as first recovered (the
 * whole file is kept here as it was). R8 merged Glide internals into it: a no-op DiskCache
 * (DiskCacheAdapter), the ByteBuffer encoder (ByteBufferEncoder) and ModelLoaderFactory
 * instances for Uri to ParcelFileDescriptor / AssetFileDescriptor; its getInstance/getInstance2
 * copy the singletons of BookmarkManager.getInstance and HistoryManager.getInstance. The app's
 * statics (buildPermissionRationale, sendWidgetUpdate) stay in pending/unnamed/PermissionsHelper.kt.
 */
/*
 * Builds the permission rationale text and broadcasts widget play state. It also serves as cache,
 * buffer writer and loader factory, with an integer mode that decides which loader createDecoder
 * returns. The getInstance methods lazily create the bookmark and history singletons with
 * double-checked locking.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.app.chromux.widget.MusicWidgetProvider
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * mode is public and mutable, and createDecoder reads it on every call, so changing it affects
 * only loaders built afterwards.
 */
class PermissionsHelper(@JvmField var mode: Int) : CacheFileProvider, CacheWriter, DecoderFactory, BufferEncoder, ResourceProvider, ClearableCache {
    companion object {
        @JvmStatic
        fun buildPermissionRationale(permissions: List<String>): String {
            // Lines appear in the fixed order of the checks below, not in list order, and repeated
            // entries add nothing. For example, [POST_NOTIFICATIONS, READ_EXTERNAL_STORAGE] yields
            // the storage line, a blank line, then the notification line. An empty list gives only
            // the header followed by the closing sentence.
            return buildString {
                append("Chromux needs these permissions to work properly:\n\n")

                // Group permissions by feature
                val rationales = mutableListOf<String>()

                // Either storage permission, or both, adds the storage line exactly once.
                if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    rationales.add("📁 Storage: To download files and save images from websites")
                }

                if (permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                    rationales.add("🔔 Notifications: To show download progress and media playback controls")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                    rationales.add("🖼️ Photos: To access your photos in Media Player and Secure Vault")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                    rationales.add("🎬 Videos: To play your videos in the built-in media player")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                    rationales.add("🎵 Audio: To play music and audio files")
                }

                if (permissions.contains(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)) {
                    rationales.add("⬇️ Background Downloads: To continue downloads when app is minimized")
                }

                if (permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                    rationales.add("🎧 Bluetooth: To detect and optimize audio for your wireless headphones")
                }

                append(rationales.joinToString("\n\n"))
                append("\n\nWe respect your privacy - permissions are only used for these features.")
            }
        }

        @JvmStatic
        fun sendWidgetUpdate(context: Context, title: String, isPlaying: Boolean) {
            // The intent names the widget provider class, so only that component receives the
            // broadcast; the receiver gets the action plus the title and isPlaying extras.
            val intent = Intent(context, MusicWidgetProvider::class.java).apply {
                action = "com.app.chromux.widget.UPDATE_STATE"
                putExtra("title", title)
                putExtra("isPlaying", isPlaying)
            }
            context.sendBroadcast(intent)
        }
    }

    // Modes 1..10 are kept as given, any other value becomes 0
    constructor(mode: Int, extra: Int) : this(if (mode in 1..10) mode else 0)

    override fun get(key: CacheKey?): File? {
        return null
    }

    override fun put(key: CacheKey?, writer: CacheEntryWriter?) {
    }

    override fun create(): Any {
        return DefaultEntry()
    }

    override fun clear() {
    }

    fun getInstance(): BookmarkManager {
        // Double-checked creation: the unlocked read is the fast path, and the second read inside
        // the lock stops two threads that both saw null from each creating and storing a manager.
        return BookmarkManager.instance ?: synchronized(BookmarkManager::class.java) {
            BookmarkManager.instance ?: run {
                val instance = BookmarkManager()
                BookmarkManager.instance = instance
                instance
            }
        }
    }

    fun getInstance2(): HistoryManager {
        // Same double-checked pattern as getInstance, applied to the history manager.
        return HistoryManager.instance ?: synchronized(HistoryManager::class.java) {
            HistoryManager.instance ?: run {
                val instance = HistoryManager()
                HistoryManager.instance = instance
                instance
            }
        }
    }

    override fun writeBuffer(data: Any, file: File, options: EncodeOptions?): Boolean {
        // data must be a ByteBuffer, or the cast throws ClassCastException outside the try; only
        // an IOException from the write becomes a false result.
        val buffer = data as ByteBuffer
        return try {
            BufferFiles.writeToFile(buffer, file)
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Modes 21, 22, 24 and 28 each pick a specific loader, and every other mode builds the
     * registry loader from Uri to ParcelFileDescriptor. The two-argument constructor only yields
     * modes 0..10, so objects built through it always take that default.
     */
    override fun createDecoder(registry: LoaderRegistry): DataLoader {
        return when (mode) {
            21 -> OpenerLoader(OpenerAdapter(this, 4), 0)
            22 -> OpenerLoader(OpenerAdapter(this, 5), 0)
            24 -> SimpleLoader(0)
            28 -> WrappingLoader(registry.build(Uri::class.java, AssetFileDescriptor::class.java), 0)
            else -> WrappingLoader(registry.build(Uri::class.java, ParcelFileDescriptor::class.java), 0)
        }
    }

}
