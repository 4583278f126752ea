/*
 * Left out of the build: the class nested in unnamed/CalendarRepository.kt as
 * CalendarRepository.SegmentCipher, a copy of Tink's AES-GCM-HKDF streaming segment encrypter
 * (com.google.crypto.tink.subtle.AesGcmHkdfStreaming's encrypter). Nothing in the app uses it.
 */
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

