/*
 * Keeps login sessions, a failed-login lockout counter, a capped security event log and an AES
 * data key in encrypted SharedPreferences, and screens URLs before they are loaded. Sessions are
 * stored as hand-built JSON strings under "session_<id>" and read back with a regex. Validating a
 * session refreshes its lastActivity, so the 30-minute timeout counts from the last successful
 * check rather than from the start. Session changes, login attempts and URL checks append an event
 * through logSecurityEvent, which rewrites the whole event list to storage each time. Construction
 * reads the stored current session id and validates it, so a new instance either resumes a live
 * session or drops a timed-out one.
 */
package com.app.chromux.security

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Each instance owns its own in-memory event list and current session id. Two instances on the
 * same prefs file share stored data but not these fields.
 */
class SecurityManager(private val context: Context) {

    companion object {
        private const val TAG = "SecurityManager"
        private const val PREFS_NAME = "chromux_security_prefs"
        private const val SESSION_KEY = "current_session"
        private const val LAST_ACTIVITY_KEY = "last_activity"
        private const val SECURITY_EVENTS_KEY = "security_events"
        /**
         * Once failures reach this count, isAccountLocked reports a lock until LOCKOUT_DURATION_MS
         * has passed since the latest failure.
         */
        private const val MAX_LOGIN_ATTEMPTS = 3
        private const val LOGIN_ATTEMPTS_KEY = "login_attempts"
        /**
         * This is 1,800,000 ms. It is compared with the gap since a session's stored lastActivity,
         * and only a strictly greater gap ends the session.
         */
        private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L // 30 minutes
        private const val LOCKOUT_DURATION_MS = 15 * 60 * 1000L // 15 minutes
        /**
         * This is a count of bytes, not characters: 32 bytes Base64-encode to 44 characters,
         * including one padding '='.
         */
        private const val TOKEN_LENGTH = 32
        private const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
        private const val DATA_KEY = "data_key"
    }

    /**
     * In-memory event log, newest last, capped at 100 entries by logSecurityEvent and written to
     * prefs on every add.
     */
    private val securityEvents = mutableListOf<SecurityEvent>()

    data class SecurityEvent(
        val timestamp: Long,
        val type: String,
        val description: String,
        val sessionId: String?
    ) {
        // Uses the device's default locale and time zone, and builds a new formatter per call so
        // no SimpleDateFormat instance is shared between threads.
        fun getFormattedTimestamp(): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(Date(timestamp))
        }
    }

    /**
     * Holds every persisted item: session records, the current session id, the login counter, the
     * event log and the data key.
     */
    private var encryptedPrefs: SharedPreferences = createEncryptedPrefs()
    private var currentSessionId: String? = null
    private val secureRandom = SecureRandom()

    // Blocked and known-safe domains
    private val blockedDomains = setOf(
        "malware.com", "phishing.com", "spam.com", "virus.com",
        "malicious.net", "badsite.org", "dangerous.info",
        "scam.biz", "fraud.co", "threat.xyz"
    )

    private val safeDomains = setOf(
        "google.com", "youtube.com", "facebook.com", "twitter.com",
        "instagram.com", "linkedin.com", "github.com", "stackoverflow.com",
        "wikipedia.org", "bbc.com", "cnn.com", "reuters.com",
        "timesofindia.indiatimes.com", "hindustantimes.com"
    )

    /**
     * Kotlin runs property initializers and init blocks in source order. This block must stay
     * below encryptedPrefs and currentSessionId, or the calls here would see them unset.
     */
    init {
        loadSecurityEvents()
        validateCurrentSession()
    }

    private fun createEncryptedPrefs(): SharedPreferences {
        return try {
            // The master key lives in the Android Keystore. Pref names are encrypted with
            // deterministic AES-SIV so lookups by name still work, and values with AES-GCM.
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create encrypted preferences: ${e.message}", e)
            // Fallback to regular SharedPreferences
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Records the session before publishing its id as current, then logs with currentSessionId
     * already set so the SESSION_STARTED event carries the new id. A successful start also clears
     * the failed-login counter. Failures are wrapped in java.lang.SecurityException, which is
     * unchecked.
     */
    fun startSecureSession(userId: String): String {
        return try {
            val sessionId = generateSecureToken()

            val sessionData = SessionData(
                sessionId = sessionId,
                userId = userId,
                startTime = System.currentTimeMillis(),
                lastActivity = System.currentTimeMillis(),
                isActive = true
            )

            saveSession(sessionData)
            currentSessionId = sessionId
            encryptedPrefs.edit().putString(SESSION_KEY, sessionId).apply()

            logSecurityEvent("SESSION_STARTED", "User: $userId, Session: $sessionId")
            resetLoginAttempts()

            sessionId

        } catch (e: Exception) {
            logSecurityEvent("SESSION_START_ERROR", e.message ?: "Unknown error")
            throw SecurityException("Failed to start secure session", e)
        }
    }

    /**
     * Returns false for an unknown id, an ended session or one idle past the timeout, and a
     * passing check writes the current time as lastActivity. Example: last activity at minute 0
     * and a check at minute 31 gives 31 > 30, so the session is ended and false is returned; a
     * check at minute 29 passes and restarts the 30 minutes.
     */
    fun validateSession(sessionId: String): Boolean {
        return try {
            val session = getSession(sessionId) ?: return false

            if (!session.isActive) {
                logSecurityEvent("SESSION_INACTIVE", "Session ID: $sessionId")
                return false
            }

            val currentTime = System.currentTimeMillis()
            val timeSinceLastActivity = currentTime - session.lastActivity

            if (timeSinceLastActivity > SESSION_TIMEOUT_MS) {
                // Ending the session first means SESSION_ENDED is logged before SESSION_TIMEOUT.
                endSession(sessionId)
                logSecurityEvent("SESSION_TIMEOUT", "Session ID: $sessionId")
                return false
            }

            updateLastActivity(sessionId, currentTime)
            true

        } catch (e: Exception) {
            logSecurityEvent("SESSION_VALIDATION_ERROR", e.message ?: "Unknown error")
            false
        }
    }

    /**
     * Checks run in order: host, blocked domain, scheme, then text patterns, and the first failing
     * check decides the logged event type. Every passing URL is logged as well, so ordinary
     * browsing quickly fills the 100-event log.
     */
    fun isUrlSafe(url: String): Boolean {
        return try {
            if (url.isBlank()) return false

            val uri = Uri.parse(url)
            // A URL without a host, such as mailto:a@b, returns false here without logging any
            // event.
            val host = uri.host?.lowercase() ?: return false

            // Check blocked domains
            if (blockedDomains.any { host.contains(it) }) {
                // Matching is by substring on the host, so x.malware.com, and any host containing
                // one of these strings, is rejected.
                logSecurityEvent("BLOCKED_DOMAIN_ACCESS", "URL: $url")
                return false
            }

            // Check scheme
            val scheme = uri.scheme?.lowercase()
            // Any scheme other than http or https is refused, so ftp or file URLs that do carry a
            // host stop here.
            if (scheme != "https" && scheme != "http") {
                logSecurityEvent("UNSAFE_PROTOCOL", "URL: $url")
                return false
            }

            // Check for suspicious patterns
            if (containsSuspiciousPatterns(url)) {
                logSecurityEvent("SUSPICIOUS_URL_PATTERN", "URL: $url")
                return false
            }

            logSecurityEvent("URL_VALIDATED", "URL: $url")
            true

        } catch (e: Exception) {
            logSecurityEvent("URL_VALIDATION_ERROR", "URL: $url, Error: ${e.message}")
            false
        }
    }

    /**
     * Matches against the whole lowercased URL, including query and fragment, so a search query
     * containing eval( is rejected. Patterns are lowercased too, which lets localStorage match in
     * any casing.
     */
    private fun containsSuspiciousPatterns(url: String): Boolean {
        val suspiciousPatterns = listOf(
            "javascript:", "data:", "vbscript:", "file:", "ftp://",
            "telnet://", "ssh://", "../", "..\\", "%2e%2e", "%252e",
            "<script", "onload=", "onerror=", "eval(", "document.cookie",
            "localStorage"
        )

        val lowerUrl = url.lowercase()
        return suspiciousPatterns.any { pattern ->
            lowerUrl.contains(pattern.lowercase())
        }
    }

    /**
     * Does not consult isAccountLocked: failures keep counting past the limit, each one moves the
     * lockout start forward, and ACCOUNT_LOCKED is logged on every failure from the third onward.
     * A success clears both the counter and the failure time.
     */
    fun recordLoginAttempt(success: Boolean, userId: String? = null) {
        try {
            val currentAttempts = getLoginAttempts()
            val currentTime = System.currentTimeMillis()

            if (success) {
                resetLoginAttempts()
                logSecurityEvent("LOGIN_SUCCESS", "User: ${userId ?: "unknown"}")
            } else {
                val newAttempts = currentAttempts + 1
                // The "last_activity" pref holds the time of the latest failure for the lockout
                // window. It is separate from the lastActivity field inside each session's JSON.
                encryptedPrefs.edit()
                    .putInt(LOGIN_ATTEMPTS_KEY, newAttempts)
                    .putLong("last_activity", currentTime)
                    .apply()

                logSecurityEvent("LOGIN_FAILED", "Attempt: $newAttempts, User: ${userId ?: "unknown"}")

                if (newAttempts >= MAX_LOGIN_ATTEMPTS) {
                    logSecurityEvent("ACCOUNT_LOCKED", "Max attempts reached for user: ${userId ?: "unknown"}")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error recording login attempt", e)
        }
    }

    /**
     * The lock lasts LOCKOUT_DURATION_MS from the latest failure and lifts on the first check
     * after that, which resets the counter. Example: third failure at minute 0; a check at minute
     * 10 returns true, and one at minute 16 sees 16 > 15, resets and returns false.
     */
    fun isAccountLocked(): Boolean {
        return try {
            val attempts = getLoginAttempts()
            if (attempts < MAX_LOGIN_ATTEMPTS) return false

            val lastActivity = encryptedPrefs.getLong("last_activity", 0L)
            val currentTime = System.currentTimeMillis()

            if (currentTime - lastActivity > LOCKOUT_DURATION_MS) {
                resetLoginAttempts()
                false
            } else {
                true
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error checking account lock status", e)
            false
        }
    }

    /**
     * Used for session ids. URL_SAFE swaps '+' and '/' for '-' and '_' so the id can sit in pref
     * names, and NO_WRAP keeps it on one line.
     */
    fun generateSecureToken(): String {
        val bytes = ByteArray(TOKEN_LENGTH)
        secureRandom.nextBytes(bytes)
        return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
    }

    /**
     * Output is Base64 of the IV, ciphertext and GCM tag. DEFAULT mode inserts line breaks every
     * 76 characters, so a decoder must accept them, and decryption must split off the IV using the
     * same length cipher.iv had here.
     */
    fun encryptData(data: String): String {
        return try {
            val key = getOrCreateDataKey()
            val cipher = Cipher.getInstance(AES_TRANSFORMATION)
            // No IV is passed, so the provider picks a fresh random one on each call; GCM must
            // never reuse an IV under one key.
            cipher.init(Cipher.ENCRYPT_MODE, key)

            // The GCM IV goes in front of the ciphertext, so the data can be decrypted with the
            // kept key.
            val encrypted = cipher.iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT)

        } catch (e: Exception) {
            Log.e(TAG, "Error encrypting data", e)
            data // Return original data if encryption fails
        }
    }

    /**
     * The one data key, made on first use and kept in the encrypted preferences.
     */
    private fun getOrCreateDataKey(): SecretKey {
        // The raw key bytes are stored as Base64. clearAllSecurityData wipes them, after which a
        // new key is made and earlier ciphertexts no longer decrypt.
        val stored = encryptedPrefs.getString(DATA_KEY, null)
        if (stored != null) return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        val key = generateAESKey()
        encryptedPrefs.edit().putString(DATA_KEY, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        return key
    }

    private fun generateAESKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        // Produces a 256-bit key for the AES/GCM transformation used by encryptData.
        keyGenerator.init(256)
        return keyGenerator.generateKey()
    }

    /**
     * Unsalted SHA-256: equal inputs always give equal 44-character URL-safe outputs, so results
     * can be compared directly.
     */
    fun hashString(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
            android.util.Base64.encodeToString(hash, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e(TAG, "Error hashing string", e)
            ""
        }
    }

    fun getSecurityEvents(): List<SecurityEvent> {
        // Returns a snapshot copy, so callers neither see later events nor can change the internal
        // list.
        return securityEvents.toList()
    }

    /**
     * Ends the session before wiping so its record is marked ended, though clear() then removes it
     * along with the counter, event log and data key. SECURITY_DATA_CLEARED is logged after the
     * wipe and so becomes the only stored event.
     */
    fun clearAllSecurityData() {
        try {
            // End current session first
            currentSessionId?.let { endSession(it) }

            // Clear all stored data
            encryptedPrefs.edit().clear().apply()

            securityEvents.clear()
            resetLoginAttempts()

            logSecurityEvent("SECURITY_DATA_CLEARED", "All security data cleared")

        } catch (e: Exception) {
            Log.e(TAG, "Error clearing security data", e)
        }
    }

    fun getCurrentSessionId(): String? = currentSessionId

    /**
     * Not a pure getter: it runs validateSession, which refreshes lastActivity or ends a timed-out
     * session.
     */
    fun isSessionActive(): Boolean = currentSessionId?.let { validateSession(it) } ?: false

    // Private helper methods
    private fun saveSession(sessionData: SessionData) {
        try {
            // A null endTime is written as 0, so after parseSessionData it reads back as 0 rather
            // than null.
            val sessionJson = """
                {
                    "sessionId": "${sessionData.sessionId}",
                    "userId": "${sessionData.userId}",
                    "startTime": ${sessionData.startTime},
                    "lastActivity": ${sessionData.lastActivity},
                    "isActive": ${sessionData.isActive},
                    "endTime": ${sessionData.endTime ?: 0}
                }
            """.trimIndent()

            // Each session has its own key, session_<id>, and rewriting a record replaces the
            // whole JSON string.
            encryptedPrefs.edit()
                .putString("session_${sessionData.sessionId}", sessionJson)
                .apply()

        } catch (e: Exception) {
            Log.e(TAG, "Error saving session", e)
        }
    }

    private fun getSession(sessionId: String): SessionData? {
        return try {
            // Unknown ids and records that fail to parse both come back as null.
            val sessionJson = encryptedPrefs.getString("session_$sessionId", null)
            if (sessionJson != null) {
                parseSessionData(sessionJson)
            } else null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting session", e)
            null
        }
    }

    private fun updateLastActivity(sessionId: String, timestamp: Long) {
        try {
            val session = getSession(sessionId)
            if (session != null) {
                // Only lastActivity changes; isActive and endTime are kept as stored.
                val updatedSession = session.copy(lastActivity = timestamp)
                saveSession(updatedSession)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update last activity", e)
        }
    }

    /**
     * Does nothing for an unknown id. The ended record stays in storage with isActive false, so
     * later validateSession calls log SESSION_INACTIVE. For the current session, SESSION_ENDED is
     * logged after currentSessionId is cleared, so the event carries a null session id.
     */
    fun endSession(sessionId: String) {
        try {
            val session = getSession(sessionId)
            if (session != null) {
                val endedSession = session.copy(
                    isActive = false,
                    endTime = System.currentTimeMillis()
                )
                saveSession(endedSession)

                if (currentSessionId == sessionId) {
                    currentSessionId = null
                    encryptedPrefs.edit().remove(SESSION_KEY).apply()
                }

                logSecurityEvent("SESSION_ENDED", "Session ID: $sessionId")
            }
        } catch (e: Exception) {
            logSecurityEvent("SESSION_END_ERROR", e.message ?: "Unknown error")
        }
    }

    private fun getLoginAttempts(): Int {
        return encryptedPrefs.getInt(LOGIN_ATTEMPTS_KEY, 0)
    }

    /**
     * Also removes the failure time, so isAccountLocked starts again from zero attempts.
     */
    private fun resetLoginAttempts() {
        encryptedPrefs.edit()
            .remove(LOGIN_ATTEMPTS_KEY)
            .remove("last_activity")
            .apply()
    }

    private fun loadSecurityEvents() {
        try {
            encryptedPrefs.getString(SECURITY_EVENTS_KEY, null)
        } catch (e: Exception) {
            Log.e(TAG, "Error loading security events", e)
        }
    }

    /**
     * Rewrites the entire list on every call, and a null sessionId is written as the quoted string
     * null.
     */
    private fun saveSecurityEvents() {
        try {
            val eventsJson = securityEvents.joinToString(",") { event ->
                """{"timestamp":${event.timestamp},"type":"${event.type}","description":"${event.description}","sessionId":"${event.sessionId}"}"""
            }

            encryptedPrefs.edit()
                .putString(SECURITY_EVENTS_KEY, "[$eventsJson]")
                .apply()

        } catch (e: Exception) {
            Log.e(TAG, "Error saving security events", e)
        }
    }

    /**
     * Each event takes the session id current at logging time. When more than 100 are held the
     * oldest is dropped, so the list keeps the latest 100.
     */
    private fun logSecurityEvent(type: String, description: String) {
        try {
            val event = SecurityEvent(
                timestamp = System.currentTimeMillis(),
                type = type,
                description = description,
                sessionId = currentSessionId
            )

            securityEvents.add(event)

            // Keep only the last 100 events
            if (securityEvents.size > 100) {
                securityEvents.removeAt(0)
            }

            // Persist events
            saveSecurityEvents()

        } catch (e: Exception) {
            Log.e(TAG, "Error logging security event", e)
        }
    }

    /**
     * Missing or unparseable numbers become 0, isActive is true only for the exact text true, and
     * endTime is null only when the stored value is not a number.
     */
    private fun parseSessionData(json: String): SessionData? {
        return try {
            // Simple regex-based JSON parsing
            val sessionId = extractJsonValue(json, "sessionId")
            val userId = extractJsonValue(json, "userId")
            val startTime = extractJsonValue(json, "startTime").toLongOrNull() ?: 0L
            val lastActivity = extractJsonValue(json, "lastActivity").toLongOrNull() ?: 0L
            val isActive = extractJsonValue(json, "isActive").toBooleanStrictOrNull() ?: false
            val endTime = extractJsonValue(json, "endTime").toLongOrNull()

            SessionData(sessionId, userId, startTime, lastActivity, isActive, endTime)
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing session data", e)
            null
        }
    }

    private fun extractJsonValue(json: String, key: String): String {
        // Captures the value after "key": up to the next quote, comma or closing brace, with
        // optional quotes around it; for example, "startTime": 12345, yields 12345. A missing key
        // yields an empty string.
        return Regex("\"$key\":\\s*\"?([^\",}]+)\"?").find(json)?.groupValues?.get(1) ?: ""
    }

    /**
     * Runs during construction while currentSessionId is still null, so events logged by this
     * check carry no session id. A stored id that fails validation leaves currentSessionId null.
     */
    private fun validateCurrentSession() {
        try {
            val currentSession = encryptedPrefs.getString(SESSION_KEY, null)
            if (currentSession != null && validateSession(currentSession)) {
                currentSessionId = currentSession
            } else {
                currentSessionId = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error validating current session", e)
        }
    }

    /**
     * Plain value record, copied with changes and written back by saveSession. endTime is set only
     * by endSession.
     */
    data class SessionData(
        val sessionId: String,
        val userId: String,
        val startTime: Long,
        val lastActivity: Long,
        val isActive: Boolean,
        val endTime: Long? = null
    )
}
