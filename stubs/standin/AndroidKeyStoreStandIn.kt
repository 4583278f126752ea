/*
 * Stand-in for the device's Android Keystore (the JCA provider "AndroidKeyStore"), which the JVM
 * under Robolectric lacks. It gives what the app asks of it: KeyStore.getInstance("AndroidKeyStore")
 * (entries kept in memory for the life of the process) and KeyGenerator.getInstance("AES",
 * "AndroidKeyStore"), whose init with a KeyGenParameterSpec makes an AES key of the spec's size and
 * stores it under the spec's alias, as the device does. The keys are plain AES keys, so a Cipher
 * asked for without a provider ("AES/CBC/PKCS5Padding") is served by the JVM's own providers.
 * install() registers it with Security.addProvider, as the device does at process start; call it
 * before the app's code runs (a test's setup).
 */
package standin

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    internal val keys = ConcurrentHashMap<String, SecretKey>()

    /** Adds the provider (replacing one left by another Robolectric sandbox) and forgets all keys. */
    @JvmStatic
    fun install() {
        val present = Security.getProvider("AndroidKeyStore")
        if (present != null && present.javaClass != AndroidKeyStoreProvider::class.java) Security.removeProvider("AndroidKeyStore")
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        keys.clear()
    }
}

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", InMemoryKeyStore::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }
}

class AesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var size = 256

    override fun engineInit(random: SecureRandom?) = throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")

    override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as? KeyGenParameterSpec ?: throw java.security.InvalidAlgorithmParameterException("need a KeyGenParameterSpec")
        alias = spec.keystoreAlias
        if (spec.keySize > 0) size = spec.keySize
    }

    override fun engineGenerateKey(): SecretKey {
        val name = alias ?: throw IllegalStateException("not initialised")
        val bytes = ByteArray(size / 8).also { SecureRandom().nextBytes(it) }
        return SecretKeySpec(bytes, "AES").also { AndroidKeyStoreStandIn.keys[name] = it }
    }
}

class InMemoryKeyStore : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys

    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
        keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as? SecretKey ?: throw java.security.KeyStoreException("only secret keys")
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
}
