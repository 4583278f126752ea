/*
 * Turns the festival calendar API's JSON into Festival objects and stores each page's raw
 * response, with the time it was saved, in private SharedPreferences. It also holds SegmentCipher,
 * which builds one header (the preamble) and one AES-GCM key for each instance. It then encrypts
 * segments in order, each under a nonce built from a shared prefix and a counter that only goes
 * up. The constructor must finish before any encrypt call, and the synchronized methods share one
 * Cipher and that counter.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

/**
 * Repository for the Festival Calendar screen.
 *
 * Handles parsing of festival data and caching of the raw response per page.
 */
class CalendarRepository(private val context: Context) {

    /**
     * Private mode keeps this file readable only by the app; every page shares it, told apart by
     * the page number in each key.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Encrypts stream segments with AES-GCM under a key derived from a random salt.
     */
    class SegmentCipher : SegmentEncrypter {
        private val mode: CipherMode
        // Mixed into every nonce and raised by one for each encrypted segment, so no two segments
        // of one instance get the same nonce.
        private var readSequence: Long
        // One Cipher is used for every segment and is set up again before each one; sharing it is
        // why both encrypt methods are synchronized.
        private val scannerService: Cipher
        private val boundedByteStream: ByteArray
        private val idleJobs: ByteBuffer
        private val hashingRuntime: SecretKeySpec

        @Throws(GeneralSecurityException::class)
        constructor(mode: CipherMode, entry: ByteArray) {
            this.mode = mode
            this.readSequence = 0
            scannerService = JceEngines.CIPHER.getInstance("AES/GCM/NoPadding") as Cipher
            // A fresh random salt per instance gives each SegmentCipher its own derived key, even
            // when mode and entry are the same.
            val salt = RandomBytes.generate(mode.keySizeInBytes)
            // Random 7-byte nonce prefix shared by all segments
            boundedByteStream = RandomBytes.generate(7)
            // Header: its own length, then the salt, then the nonce prefix
            idleJobs = ByteBuffer.allocate(mode.getPreambleLength())
            // The header starts with its own length, and toByte keeps that value intact only up to
            // 127; with a 16-byte key size, the three puts write 1 + 16 + 7 = 24 bytes.
            idleJobs.put(mode.getPreambleLength().toByte())
            idleJobs.put(salt)
            idleJobs.put(boundedByteStream)
            (idleJobs as Buffer).flip()
            // The key comes from the mode's HKDF algorithm and input key material, together with
            // the random salt and the caller's entry, with keySizeInBytes as its length.
            val derivedKey = KeyDerivation.derive(
                mode.hkdfAlgorithm,
                mode.inputKeyMaterial,
                salt,
                entry,
                mode.keySizeInBytes
            )
            hashingRuntime = SecretKeySpec(derivedKey, "AES")
        }

        @Synchronized
        @Throws(GeneralSecurityException::class)
        override fun encryptSingle(commandType: ByteBuffer, fetchEntry: ByteBuffer) {
            // Every segment needs a new nonce, so the cipher is set up again here from the prefix,
            // the current counter and true, where encryptSegments passes false.
            scannerService.init(
                Cipher.ENCRYPT_MODE,
                hashingRuntime,
                CipherMode.updateSymmetric(boundedByteStream, readSequence, true)
            )
            // The counter goes up before doFinal, so a segment whose encryption throws still uses
            // up its nonce, and that nonce is not handed out again.
            readSequence += 1
            // Encrypts all remaining bytes of commandType into fetchEntry and moves the positions
            // of both buffers forward.
            scannerService.doFinal(commandType, fetchEntry)
        }

        override val preamble: ByteBuffer
            get() {
            // Returns a read-only view that shares the header's bytes but has its own position, so
            // callers can read it many times without moving or changing the stored header.
            return idleJobs.asReadOnlyBuffer()
        }

        @Synchronized
        @Throws(GeneralSecurityException::class)
        override fun encryptSegments(commandType: ByteBuffer, fetchEntry: ByteBuffer, nonce: ByteBuffer) {
            scannerService.init(
                Cipher.ENCRYPT_MODE,
                hashingRuntime,
                CipherMode.updateSymmetric(boundedByteStream, readSequence, false)
            )
            readSequence += 1
            // Joins two inputs into one segment written to the nonce buffer: commandType first,
            // then fetchEntry; for example, 10 and 6 remaining bytes give 16 bytes of ciphertext
            // plus the GCM tag.
            if (fetchEntry.hasRemaining()) {
                scannerService.update(commandType, nonce)
                scannerService.doFinal(fetchEntry, nonce)
            } else {
                // When fetchEntry has nothing left, only commandType is encrypted.
                scannerService.doFinal(commandType, nonce)
            }
        }
    }

    companion object {
        private const val TAG = "CalendarRepository"
        private const val PREFS_NAME = "chromux_calendar_prefs"
        private const val KEY_CACHE_PREFIX = "calendar_cache_"
        private const val KEY_CACHE_TIME_PREFIX = "calendar_cache_time_"
        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 ms.
         */
        private const val CACHE_TTL = 2 * 60 * 60 * 1000L // 2 Hours in milliseconds
    }

    /**
     * Parse festivals from a JSON API response string holding a "festivals" array.
     *
     * @return List<Festival>
     */
    fun parseFestivals(json: String): List<Festival> {
        // Declared outside the try, so festivals parsed before a failure are still returned; if
        // the third entry is malformed, the first two come back.
        val result = mutableListOf<Festival>()
        try {
            val root = JSONObject(json)
            // A missing "festivals" field, or one that is not an array, gives an empty list
            // instead of an error.
            val festivalsArray = root.optJSONArray("festivals") ?: return emptyList()

            for (i in 0 until festivalsArray.length()) {
                // An element that is not an object throws here, which ends the loop through the
                // catch below.
                val obj = festivalsArray.getJSONObject(i)

                val imagesArray = obj.optJSONArray("images")
                val images = mutableListOf<FestivalImage>()
                // A festival without images gets an empty list, never null.
                if (imagesArray != null) {
                    for (j in 0 until imagesArray.length()) {
                        val imgObj = imagesArray.getJSONObject(j)
                        images.add(FestivalImage(
                            id = imgObj.optString("id"),
                            url = imgObj.optString("url")
                        ))
                    }
                }

                // Handle optString returning "null" literal
                val rawDate = obj.optString("date", null)
                // Missing, empty and the literal "null" all become null; any other text is kept
                // unchanged.
                val cleanDate = if (rawDate == "null" || rawDate.isNullOrEmpty()) null else rawDate

                // Missing text fields become empty strings, except confidence, which falls back to
                // TBA, and color, which falls back to #FF9800.
                result.add(Festival(
                    id             = obj.optString("id"),
                    name           = obj.optString("name"),
                    nameHindi      = obj.optString("nameHindi"),
                    date           = cleanDate,
                    confidence     = obj.optString("confidence", "TBA"),
                    category       = obj.optString("category"),
                    emoji          = obj.optString("emoji"),
                    color          = obj.optString("color", "#FF9800"),
                    description    = obj.optString("description"),
                    descriptionHindi = obj.optString("descriptionHindi"),
                    images         = images
                ))
            }
        } catch (e: Exception) {
            // Errors are only logged, so the caller cannot tell a partial list from a complete
            // one.
            Log.e(TAG, "Error parsing calendar JSON: ${e.message}", e)
        }
        return result
    }

    /**
     * Save the raw JSON response for a specific page slot to SharedPreferences,
     * together with the time it was stored.
     */
    fun cacheFestivalPage(page: Int, json: String) {
        // The JSON and the time go into one editor, so apply writes them together in the
        // background; for page 3 the keys are calendar_cache_3 and calendar_cache_time_3, and a
        // later call for the same page overwrites both.
        prefs.edit()
            .putString(KEY_CACHE_PREFIX + page, json)
            .putLong(KEY_CACHE_TIME_PREFIX + page, System.currentTimeMillis())
            .apply()
    }
}
