/*
 * Keeps files in an app-private vault directory, encrypted under an AES key held in the Android
 * Keystore, and guards access with a PIN and a recovery answer whose hashes sit in shared
 * preferences. hideFile encrypts a content URI into a ".enc" file and records the file's original
 * path, name and format version in a separate "vault_meta" preference file, keyed by the vault
 * file name. unhideFile and getDecryptedTempFile read that version back through getMetadata and
 * pass the bytes to decryptStream, which picks a plain copy, XOR or AES by version. Restored media
 * goes through MediaStore, and anything else goes to a directory. cleanupAfterUnhide then drops
 * the metadata and the vault file.
 */
package com.app.chromux.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.text.Charsets

object SecureVaultManager {

    /**
     * Preference file for the PIN hash, the security question and the answer hash; per-file
     * metadata is kept in the separate "vault_meta" file.
     */
    private const val PREF_VAULT = "ChromuxVault"
    /**
     * Subdirectory of filesDir that holds the encrypted files; getHiddenFiles lists every entry in
     * it.
     */
    private const val VAULT_DIR = "secure_vault"

    private const val KEY_PIN = "vault_pin"
    private const val KEY_SEC_Q = "sec_q"
    private const val KEY_SEC_A = "sec_a"

    private const val RELATIVE_PATH_DCIM = "DCIM/"
    /**
     * These prefixes are joined with a restore subfolder to build MediaStore RELATIVE_PATH values
     * for the fallback attempt in restoreToMediaStore.
     */
    private const val RELATIVE_PATH_PICTURES = "Pictures/"
    private const val RELATIVE_PATH_MUSIC = "Music/"
    private const val RELATIVE_PATH_MOVIES = "Movies/"

    // Android Keystore key alias
    private const val KEYSTORE_ALIAS = "chromux_vault_key_v3"

    // AES/CBC/PKCS5Padding — IV stored in first 16 bytes of file
    private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * Length of the IV that copyWithEncryption writes ahead of the ciphertext and decryptAes reads
     * back; it equals the AES block size that CBC needs.
     */
    private const val IV_SIZE = 16

    /**
     * 16 salt bytes become 32 hex characters, and the 256-bit PBKDF2 output becomes 64, so a
     * stored value is 32 + 1 + 64 = 97 characters.
     */
    private const val SALT_SIZE = 16
    private const val PIN_HASH_ITERATIONS = 120_000
    private const val PIN_HASH_BITS = 256

    // ——— PIN / Security ———————————————————————————————————————————————————

    fun setupPin(context: Context, pin: String) {
        // Each call draws a new random salt, so storing the same PIN twice gives different
        // strings; apply() writes asynchronously.
        context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE)
            .edit().putString(KEY_PIN, hashPin(pin)).apply()
    }

    fun setupSecurity(context: Context, question: String, answer: String) {
        // The answer is lowercased and trimmed before hashing, and verifySecurityAnswer normalises
        // the same way, so " Blue " later matches "blue". The question stays plain text because it
        // must be shown back.
        context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE).edit()
            .putString(KEY_SEC_Q, question)
            .putString(KEY_SEC_A, hashPin(answer.lowercase().trim()))
            .apply()
    }

    /**
     * True once a PIN has been stored (setupPin), which is what the set-up flow and the unlock
     * prompt are chosen by.
     */
    fun isSetup(context: Context): Boolean {
        return context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE)
            .getString(KEY_PIN, null) != null
    }

    fun getSecurityQuestion(context: Context): String? {
        return context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE)
            .getString(KEY_SEC_Q, null)
    }

    /**
     * Tries the current salted format first, then the older device-salted SHA-256, the plain
     * SHA-256 and the raw PIN. A match in any older format re-saves the PIN through setupPin, so
     * later checks succeed on the first branch.
     */
    fun verifyPin(context: Context, pin: String): Boolean {
        val prefs = context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_PIN, "")
        // Reuses the salt stored before ':'. For a value in an older format with no ':',
        // substringBefore returns the whole string, the hash cannot match, and the check falls
        // through to the legacy forms.
        if (stored == hashPin(pin, stored.orEmpty().substringBefore(':'))) return true
        if (stored == hashPinDeviceSalted(pin)) { setupPin(context, pin); return true }
        if (stored == hashPinUnsalted(pin)) { setupPin(context, pin); return true }
        if (stored == pin) { setupPin(context, pin); return true }
        return false
    }

    /**
     * Same ladder as verifyPin but on the normalised answer. An older-format match re-saves only
     * when a question is stored, and it passes the raw answer because setupSecurity normalises it
     * again.
     */
    fun verifySecurityAnswer(context: Context, answer: String): Boolean {
        val prefs = context.getSharedPreferences(PREF_VAULT, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_SEC_A, "")
        val a = answer.lowercase().trim()
        if (stored == hashPin(a, stored.orEmpty().substringBefore(':'))) return true
        if (stored == hashPinDeviceSalted(a)) { getSecurityQuestion(context)?.let { setupSecurity(context, it, answer) }; return true }
        if (stored == hashPinUnsalted(a)) { getSecurityQuestion(context)?.let { setupSecurity(context, it, answer) }; return true }
        if (stored == a) { getSecurityQuestion(context)?.let { setupSecurity(context, it, answer) }; return true }
        return false
    }

    /**
     * PBKDF2 with a random salt of its own for each stored PIN or answer, kept as "salt:hash" so
     * verifying can hash the typed text with the same salt.
     */
    private fun hashPin(
        pin: String,
        salt: String = ByteArray(SALT_SIZE).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    ): String {
        // The salt goes in as the UTF-8 bytes of its hex text, not as the original random bytes,
        // so verification must pass the stored hex string back unchanged.
        val spec = PBEKeySpec(pin.toCharArray(), salt.toByteArray(Charsets.UTF_8), PIN_HASH_ITERATIONS, PIN_HASH_BITS)
        // Result is "salt:hash" with both parts in lowercase hex, for example 32 hex chars, ':',
        // then 64 hex chars.
        return salt + ":" + SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Older format: SHA-256 over a fixed prefix plus a device identifier, followed by the PIN
     * bytes. update() and then digest(pin) hash the concatenation in that order.
     */
    private fun hashPinDeviceSalted(pin: String): String {
        // Reads Build.SERIAL and falls back to board, model and device joined by '_' only if that
        // read throws.
        val android_id = try {
            Build.SERIAL
        } catch (_: Exception) {
            Build.BOARD + "_" + Build.MODEL + "_" + Build.DEVICE
        }
        val saltedPin = "chromux_vault_salt_$android_id"
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(saltedPin.toByteArray(Charsets.UTF_8))
        return digest.digest(pin.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Oldest hashed format: unsalted SHA-256 of the text, in lowercase hex.
     */
    private fun hashPinUnsalted(pin: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(pin.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    // ——— Hide file ————————————————————————————————————————————————————————

    fun hideFile(context: Context, uri: Uri, fileName: String, originalPath: String? = null): Boolean {
        // Returns true only when both the encrypted copy and its metadata were written. The source
        // URI is only read and is never removed here.
        try {
            // Creates the vault directory on first use.
            val vaultDir = File(context.filesDir, VAULT_DIR).apply { if (!exists()) mkdirs() }

            // Sanitize filename
            var safeName = fileName.replace("/", "_").replace(":", "_") + ".enc"

            // Anti-overwrite: add timestamp prefix if name already taken
            if (File(vaultDir, safeName).exists()) {
                // A second "a.jpg" becomes "<millis>_a.jpg.enc". The prefixed name is also the
                // metadata key, so the two vault entries keep separate records.
                safeName = "${System.currentTimeMillis()}_$safeName"
            }

            val destFile = File(vaultDir, safeName)

            // Encrypted copy with the Keystore-backed AES key
            try {
                // A null stream from openInputStream is turned into an exception, so the catch
                // below handles it with the same cleanup.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    FileOutputStream(destFile).use { outputStream ->
                        copyWithEncryption(inputStream, outputStream)
                    }
                } ?: throw Exception("Failed to open input stream for URI: $uri")
            } catch (e: Exception) {
                // If copy fails, delete the partially-created dest file
                Log.e("SecureVault", "Copy to vault failed", e)
                // Removes a partly written file so getHiddenFiles never lists a truncated entry.
                if (destFile.exists()) destFile.delete()
                return false
            }

            // Only after the file is created — save metadata
            try {
                // Prefers the caller's path, then the URI path, then "". An empty path later makes
                // unhideFile skip the original directory.
                val actualPath = originalPath ?: uri.path ?: ""
                // All three keys are the vault file name plus a suffix; cleanupAfterUnhide removes
                // the same three. Version 3 sends decryptStream to decryptAes.
                context.getSharedPreferences("vault_meta", Context.MODE_PRIVATE).edit()
                    .putString("${safeName}_path", actualPath)
                    .putString("${safeName}_name", fileName)
                    .putString("${safeName}_ver", 3.toString()) // Version 3 = AES-256-CBC
                    .apply()
            } catch (e: Exception) {
                Log.e("SecureVault", "Fatal error hiding file", e)
                // Without metadata the file would decode under getMetadata's default version
                // rather than AES, so the encrypted copy is deleted.
                if (destFile.exists()) destFile.delete()
                return false
            }

            return true
        } catch (e: Exception) {
            Log.e("SecureVault", "Fatal error hiding file", e)
            return false
        }
    }

    // ——— List / Delete / Restore ———————————————————————————————————————————

    fun getHiddenFiles(context: Context): List<File> {
        val dir = File(context.filesDir, VAULT_DIR)
        if (!dir.exists()) return emptyList()
        // Newest first by lastModified; a null from listFiles (an I/O error) gives an empty list.
        return dir.listFiles()?.toList()?.sortedWith(compareByDescending<File> { it.lastModified() }) ?: emptyList()
    }

    /**
     * Normally returns true after cleanup. If cleanup throws, it deletes the file directly and
     * returns that delete's result.
     */
    fun deleteWithMetadata(context: Context, hiddenFile: File): Boolean {
        return try {
            cleanupAfterUnhide(context, hiddenFile)
            true
        } catch (e: Exception) {
            Log.e("SecureVault", "Error deleting with metadata", e)
            hiddenFile.delete()
        }
    }

    /**
     * Display name recorded at hide time, or the vault name without ".enc" when no metadata
     * exists.
     */
    fun getOriginalName(context: Context, vaultFileName: String): String {
        val prefs = context.getSharedPreferences("vault_meta", Context.MODE_PRIVATE)
        return prefs.getString("${vaultFileName}_name", null)
            ?: vaultFileName.removeSuffix(".enc")
    }

    /**
     * Returns "Restored to <location>" on success and "" on any failure, so callers tell them
     * apart by emptiness. Image, video and audio types try MediaStore first; other types, or a
     * failed MediaStore restore, go to a directory.
     */
    fun unhideFile(context: Context, hiddenFile: File): String {
        try {
            val (originalPath, originalName, version) = getMetadata(context, hiddenFile.name)
            val displayName = originalName ?: hiddenFile.name.removeSuffix(".enc")
            // The type comes from the display name's extension, so the original name decides
            // whether the media path is taken.
            val mimeType = getMimeType(displayName)

            // Determine if MediaStore restore is possible
            val isMedia = mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/")
            
            if (isMedia) {
                val restorePath = restoreToMediaStore(context, hiddenFile, displayName, mimeType, originalPath, version)
                if (restorePath != null) {
                    val cleanedPath = restorePath
                    // The vault file and its metadata are removed only after the restored copy
                    // exists.
                    cleanupAfterUnhide(context, hiddenFile)
                    return "Restored to $cleanedPath"
                }
            }

            // Fallback logic: Original Path -> Downloads -> App Files
            var targetDir: File? = if (originalPath.isNullOrEmpty()) null else File(originalPath).parentFile
            
            // Directory order: parent of the original path if it exists or can be created. Below
            // Android Q it is a subfolder of public Downloads; otherwise a subfolder of the app's
            // external Downloads, or filesDir when that is unavailable.
            if (targetDir == null || (!targetDir.exists() && !targetDir.mkdirs())) {
                targetDir = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "Chromux_Restored")
                } else {
                    val downloads = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
                    File(downloads ?: context.filesDir, "Chromux_Restored")
                }
                if (!targetDir!!.exists()) targetDir.mkdirs()
            }

            var safeName = displayName
            var targetFile = File(targetDir, safeName)
            // One rename on collision, for example "a.pdf" becomes "Restored_<millis>_a.pdf".
            if (targetFile.exists()) {
                safeName = "Restored_${System.currentTimeMillis()}_$safeName"
                targetFile = File(targetDir, safeName)
            }

            try {
                FileInputStream(hiddenFile).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        decryptStream(input, output, version)
                    }
                }
            } catch (e: Exception) {
                Log.e("SecureVault", "Error decrypting non-media stream", e)
                // The partial output is deleted but the vault file is kept, so the restore can be
                // tried again.
                if (targetFile.exists()) targetFile.delete()
                return ""
            }

            // Indexes the new file so other apps can see it; the completion callback does nothing.
            MediaScannerConnection.scanFile(context, arrayOf(targetFile.absolutePath), arrayOf(mimeType), MediaScannerConnection.OnScanCompletedListener { _, _ -> })
            cleanupAfterUnhide(context, hiddenFile)
            return "Restored to ${targetDir?.absolutePath ?: "storage"}"

        } catch (e: Exception) {
            Log.e("SecureVault", "Error unhiding", e)
            return ""
        }
    }

    /**
     * Returns the relative path used, or null. For example "/storage/emulated/0/DCIM/Camera/x.jpg"
     * first tries "DCIM/Camera/". If that fails it retries "Pictures/" plus the restore subfolder.
     * The retry happens only when the first attempt used a path derived from the original.
     */
    private fun restoreToMediaStore(context: Context, hiddenFile: File, displayName: String, mimeType: String, originalPath: String?, version: Int): String? {
        return try {
            val resolver = context.contentResolver
            val originalRelativePath = getRelativePathFromOriginal(originalPath)
            
            // Try 1: Original Path
            val path1 = originalRelativePath ?: when {
                mimeType.startsWith("image/") -> "Pictures/Chromux_Restored/"
                mimeType.startsWith("video/") -> "Movies/Chromux_Restored/"
                mimeType.startsWith("audio/") -> "Music/Chromux_Restored/"
                else -> "Download/Chromux_Restored/"
            }
            
            if (attemptMediaStoreRestore(context, hiddenFile, displayName, mimeType, path1, version)) {
                path1
            } else if (!originalRelativePath.isNullOrEmpty() && attemptMediaStoreRestore(context, hiddenFile, displayName, mimeType, 
                when {
                    mimeType.startsWith("image/") -> RELATIVE_PATH_PICTURES + "Chromux_Restored/"
                    mimeType.startsWith("video/") -> RELATIVE_PATH_MOVIES + "Chromux_Restored/"
                    mimeType.startsWith("audio/") -> RELATIVE_PATH_MUSIC + "Chromux_Restored/"
                    else -> "Download/Chromux_Restored/"
                }, version)) {
                // Try 2: Global Fallback
                when {
                    mimeType.startsWith("image/") -> RELATIVE_PATH_PICTURES + "Chromux_Restored/"
                    mimeType.startsWith("video/") -> RELATIVE_PATH_MOVIES + "Chromux_Restored/"
                    mimeType.startsWith("audio/") -> RELATIVE_PATH_MUSIC + "Chromux_Restored/"
                    else -> "Download/Chromux_Restored/"
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("SecureVault", "MediaStore restore completely failed", e)
            null
        }
    }

    /**
     * On Android Q and later, the row is inserted with IS_PENDING 1 so others don't see a
     * half-written file, then cleared after the decrypted copy is written. Older versions get no
     * RELATIVE_PATH. A failed write deletes the inserted row.
     */
    private fun attemptMediaStoreRestore(context: Context, hiddenFile: File, displayName: String, mimeType: String, relativePath: String, version: Int): Boolean {
        return try {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            // The collection follows the MIME prefix, and non-media types go to the generic
            // external Files table.
            val collection = when {
                mimeType.startsWith("image/") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                mimeType.startsWith("video/") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                mimeType.startsWith("audio/") -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }

            // A null insert, for example a rejected path, reports failure so the caller can try
            // its fallback path.
            val uri = resolver.insert(collection, values) ?: return false
            
            try {
                resolver.openOutputStream(uri)?.use { outputStream ->
                    FileInputStream(hiddenFile).use { inputStream ->
                        decryptStream(inputStream, outputStream, version)
                    }
                }
            } catch (e: Exception) {
                Log.e("SecureVault", "Error writing to MediaStore stream", e)
                try { resolver.delete(uri, null, null) } catch (_: Exception) {}
                return false
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Clearing leaves only IS_PENDING in the update, so name, type and path are
                    // not rewritten.
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                }
                true
            } catch (e: Exception) {
                Log.e("SecureVault", "Attempt MediaStore restore failed", e)
                false
            }
        } catch (e: Exception) {
            Log.e("SecureVault", "Attempt MediaStore restore failed", e)
            false
        }
    }

    /**
     * Removes the three metadata keys written by hideFile, then deletes the vault file; the result
     * of delete() is not checked.
     */
    private fun cleanupAfterUnhide(context: Context, hiddenFile: File) {
        context.getSharedPreferences("vault_meta", Context.MODE_PRIVATE).edit()
            .remove("${hiddenFile.name}_path")
            .remove("${hiddenFile.name}_name")
            .remove("${hiddenFile.name}_ver")
            .apply()
        hiddenFile.delete()
    }

    // ——— Path logic ————————————————————————————————————————————————————————

    private fun getRelativePathFromOriginal(originalPath: String?): String? {
        // Strips the first matching storage or URI prefix and keeps the directory part. For
        // example "/mnt/sdcard/Music/a.mp3" gives "Music/a.mp3" and then "Music/". A bare name
        // such as "x.jpg" has no '/' and gives null.
        if (originalPath.isNullOrEmpty()) return null
        // Strip the first matching storage/URI prefix only
        val cleanPath = listOf("/storage/emulated/0/", "/sdcard/", "/mnt/sdcard/", "content://", "file://")
            .firstOrNull { originalPath.startsWith(it) }
            .let { prefix -> if (prefix != null) originalPath.substring(prefix.length) else originalPath }
            .let { if (it.startsWith("/")) it.substringAfter("0/", it).let { s -> if (s.isNotEmpty()) s else it } else it }
        // The trailing '/' is required by MediaStore RELATIVE_PATH values, and any leading '/' is
        // trimmed.
        return if (cleanPath.contains("/")) (cleanPath.substringBeforeLast("/") + "/").trimStart('/') else null
    }

    // ——— Decrypted temp copy for viewer ———————————————————————————————————

    fun getDecryptedTempFile(context: Context, hiddenFile: File): File? {
        // Files without ".enc" are returned as they are. Otherwise the file is decrypted into
        // cacheDir as "temp_view_<name>", replacing any earlier copy, and null is returned on any
        // failure. These plaintext copies stay until cleanupTempFiles runs.
        return try {
            if (!hiddenFile.name.endsWith(".enc")) return hiddenFile
            
            val tempDir = context.cacheDir
            val tempFile = File(tempDir, "temp_view_${hiddenFile.name.removeSuffix(".enc")}")
            
            // Cleanup previous temp file if exists
            if (tempFile.exists()) tempFile.delete()
            
            // Uses the same version lookup as unhideFile, so a file decodes the same way in the
            // viewer and on restore.
            val (_, _, version) = getMetadata(context, hiddenFile.name)
            
            hiddenFile.inputStream().use { input ->
                tempFile.outputStream().use { output ->
                    decryptStream(input, output, version)
                }
            }
            tempFile
        } catch (e: Exception) {
            null
        }
    }

    fun cleanupTempFiles(context: Context) {
        try {
            // Deletes only the "temp_view_" copies made by getDecryptedTempFile and leaves the
            // rest of cacheDir alone.
            context.cacheDir.listFiles()?.filter { it.name.startsWith("temp_view_") }?.forEach { it.delete() }
        } catch (e: Exception) {
            Log.e("SecureVault", "Error cleaning temp files", e)
        }
    }

    // ——— Helpers ———————————————————————————————————————————————————————————

    /** Returns Triple(originalPath, originalName, version) */
    private fun getMetadata(context: Context, safeName: String): Triple<String?, String?, Int> {
        val prefs = context.getSharedPreferences("vault_meta", Context.MODE_PRIVATE)
        // Without a stored "_ver", ".enc" names default to 1, which decodes through
        // copyWithEncryptionLegacy, and other names default to 0, a plain copy. A stored version
        // always wins.
        val version = if (safeName.endsWith(".enc")) 1 else 0
        return Triple(
            prefs.getString("${safeName}_path", null),
            prefs.getString("${safeName}_name", null),
            prefs.getString("${safeName}_ver", null)?.toIntOrNull() ?: version
        )
    }

    private fun getMimeType(name: String): String {
        // The extension is lowercased, so "clip.MKV" looks up "mkv". The platform MimeTypeMap is
        // tried first and the table below only fills gaps. Unknown types become octet-stream,
        // which unhideFile treats as non-media.
        val ext = name.substringAfterLast('.', "").lowercase()
        if (ext.isEmpty()) return "application/octet-stream"
        val fromMap = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        if (fromMap != null) return fromMap
        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png"  -> "image/png"
            "gif"  -> "image/gif"
            "webp" -> "image/webp"
            "bmp"  -> "image/bmp"
            "heic", "heif" -> "image/heif"
            "svg"  -> "image/svg+xml"
            "tif", "tiff" -> "image/tiff"
            "ico"  -> "image/x-icon"
            "arw", "cr2", "nef", "dng", "raw" -> "image/x-raw"
            "mp4"  -> "video/mp4"
            "mov"  -> "video/quicktime"
            "avi"  -> "video/x-msvideo"
            "mkv"  -> "video/x-matroska"
            "webm" -> "video/webm"
            "flv"  -> "video/x-flv"
            "m4v"  -> "video/x-m4v"
            "mpeg", "mpg" -> "video/mpeg"
            "3gp"  -> "video/3gpp"
            "wmv"  -> "video/x-ms-wmv"
            "ts"   -> "video/mp2t"
            "vob"  -> "video/x-vob"
            "mp3"  -> "audio/mpeg"
            "wav"  -> "audio/wav"
            "flac" -> "audio/flac"
            "aac"  -> "audio/aac"
            "ogg", "oga" -> "audio/ogg"
            "opus" -> "audio/opus"
            "m4a"  -> "audio/mp4"
            "wma"  -> "audio/x-ms-wma"
            "mid", "midi" -> "audio/midi"
            "amr"  -> "audio/amr"
            "ac3"  -> "audio/ac3"
            "3ga"  -> "audio/3gpp"
            else -> "application/octet-stream"
        }
    }

    /**
     * Loads the key under the alias or creates it once. Key material stays inside the Keystore, so
     * vault files written with it decrypt only where that alias exists. No user authentication is
     * required to use it.
     */
    private fun getOrCreateAesKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            val entry = keyStore.getEntry(KEYSTORE_ALIAS, null) as KeyStore.SecretKeyEntry
            return entry.secretKey
        }
        val keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        keyGen.init(
            android.security.keystore.KeyGenParameterSpec.Builder(
                KEYSTORE_ALIAS,
                android.security.keystore.KeyProperties.PURPOSE_ENCRYPT or android.security.keystore.KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .setUserAuthenticationRequired(false)
                .build()
        )
        return keyGen.generateKey()
    }

    /**
     * Version 0 files are stored as plain bytes, so "decrypting" them is a straight copy.
     */
    private fun copyWithNoEncryption(input: InputStream, output: OutputStream) {
        val buf = ByteArray(8192); var n: Int
        while (input.read(buf).also { n = it } != -1) output.write(buf, 0, n)
    }

    private fun copyWithEncryption(input: InputStream, output: OutputStream) {
        // AES-256-CBC encryption with Android Keystore key.
        // Format: [IV (16 bytes)] [encrypted data]
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        // No IV is passed in, so the cipher creates a random one, and cipher.iv returns it for the
        // header.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateAesKey())

        // Write IV header so we can decrypt later
        output.write(cipher.iv)

        // Stream-encrypt the body via CipherOutputStream
        val cipherOut = CipherOutputStream(output, cipher)
        val buf = ByteArray(8192); var n: Int
        while (input.read(buf).also { n = it } != -1) cipherOut.write(buf, 0, n)
        // Closing flushes the final padded block; without it the last up to 16 bytes would be
        // lost. It also closes the underlying output.
        cipherOut.close()
    }

    /**
     * Handles version 1 and any unknown version. XOR is its own inverse, so the same routine that
     * encoded the first read chunk also decodes it. That chunk is whatever the first read returns,
     * up to 4096 bytes.
     */
    private fun copyWithEncryptionLegacy(input: InputStream, output: OutputStream) {
        // Legacy XOR: only the first chunk is XORed
        val buf = ByteArray(4096); var n: Int
        var first = true
        while (input.read(buf).also { n = it } != -1) {
            if (first && n > 0) {
                for (i in 0 until n) buf[i] = (buf[i].toInt() xor 0x42).toByte()
                first = false
            }
            output.write(buf, 0, n)
        }
    }

    /**
     * Maps the stored format version to its decoder: 0 plain copy, 2 full XOR, 3 AES, anything
     * else the first-chunk XOR.
     */
    private fun decryptStream(input: InputStream, output: OutputStream, version: Int) {
        when (version) {
            0 -> copyWithNoEncryption(input, output)
            2 -> decryptXorV2(input, output)
            3 -> decryptAes(input, output)
            else -> copyWithEncryptionLegacy(input, output)
        }
    }

    private fun decryptAes(input: InputStream, output: OutputStream) {
        // AES-256-CBC — read IV from first 16 bytes, decrypt the rest
        val iv = ByteArray(IV_SIZE)
        var read = 0
        // Loops because read may return fewer than 16 bytes at once; it stops early only at end of
        // stream.
        while (read < IV_SIZE) {
            val r = input.read(iv, read, IV_SIZE - read)
            if (r == -1) break
            read += r
        }
        val ivSpec = javax.crypto.spec.IvParameterSpec(iv)
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateAesKey(), ivSpec)

        // After IV, remaining bytes are ciphertext
        val cipherIn = CipherInputStream(input, cipher)
        val buf = ByteArray(8192); var n: Int
        while (cipherIn.read(buf).also { n = it } != -1) output.write(buf, 0, n)
        // Closing the cipher stream checks and strips the final padding, and it also closes the
        // input.
        cipherIn.close()
    }

    /**
     * Version 2 XORs every byte with the same fixed value, so the same pass both encodes and
     * decodes.
     */
    private fun decryptXorV2(input: InputStream, output: OutputStream) {
        // Obfuscation single-pass XOR
        val buf = ByteArray(4096); var n: Int
        while (input.read(buf).also { n = it } != -1) {
            for (i in 0 until n) buf[i] = (buf[i].toInt() xor 0x42).toByte()
            output.write(buf, 0, n)
        }
    }

}
