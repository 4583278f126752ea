/*
 * Packs several unrelated roles into one object whose four untyped slots are read differently by
 * each group of methods. The roles are a bridge from compat action modes and menus to a platform
 * ActionMode.Callback, a Room DAO for media history, an AES-GCM segment decrypter keyed through
 * HKDF, a keyset primitive collector, an HMAC parameter builder, a view-type mapper, an event
 * queue dispatcher and four registries of serialization rules. Each role needs the constructor or
 * earlier calls to have put the right types in the right slots, or its casts fail. The decrypter
 * needs initialize before any decryptSegment.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.app.chromux.media.data.MediaHistoryDao
import com.app.chromux.media.data.MediaHistoryEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Shared holder whose four slots take a different meaning depending on the role
 * the instance plays (action mode callback, segment decrypter, DAO, registries, ...).
 */
class MediaHistoryDaoImpl : ActionCallback, SegmentDecrypter, MediaHistoryDao, ViewTypeLookup {
    /**
     * Role-dependent slot: the RoomDatabase, the platform ActionMode.Callback, the derived AES
     * key, the key-serializer map, the local-to-global SparseIntArray, the HMAC key size, the
     * CoroutineScope for the drainer, or the metadata table.
     */
    @JvmField
    var first: Any? = null

    /**
     * Role-dependent slot: the Context for wrappers, the Cipher, the prefix-to-entries map for
     * keyset primitives (null once built), the key-parser map, the global-to-local SparseIntArray,
     * the HMAC tag size, or the codepoint chars.
     */
    @JvmField
    var second: Any? = null

    /**
     * Role-dependent slot: the action-mode wrapper list, the 7-byte nonce prefix, the primary
     * keyset entry, the parameter-serializer map, the AdapterWrapper, the HMAC hash type, the
     * event Channel, or the GlyphNode root.
     */
    @JvmField
    var third: Any? = null

    /**
     * Role-dependent slot: the menu wrapper cache, the GcmHkdfStreaming settings, the
     * parameter-parser map, the ViewTypeRegistry, the HMAC variant, the AtomicInteger pending
     * counter, or the Typeface.
     */
    @JvmField
    var fourth: Any? = null

    // The initial slot contents depend on the requested kind.
    constructor(kind: Int) {
        // Kinds 9, 10 and 12 preset only the variant in fourth; for 12 this meets the variant
        // check in buildHmacParameters. Kind 11 gives four empty maps for the register methods,
        // and any unlisted kind gets three ObjectPools of 256 and a 32-slot SolverSlot array.
        when (kind) {
            7 -> {
                first = null
                second = ArrayList<Any?>()
                third = null
                fourth = ""
            }
            9 -> {
                first = null
                second = null
                third = null
                fourth = ParamsVariant.DEFAULT
            }
            10 -> {
                first = null
                second = null
                third = null
                fourth = KeyParamsVariant.DEFAULT
            }
            11 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = HashMap<Any?, Any?>()
            }
            12 -> {
                first = null
                second = null
                third = null
                fourth = HmacVariant.DEFAULT
            }
            else -> {
                first = ObjectPool(256, 0)
                second = ObjectPool(256, 0)
                third = ObjectPool(256, 0)
                fourth = arrayOfNulls<SolverSlot>(32)
            }
        }
    }

    /**
     * Each snapshot map is copied, so later register calls change only this instance; slot order
     * matches the register methods.
     */
    constructor(snapshot: RegistrySnapshot) {
        first = HashMap(snapshot.keySerializers)
        second = HashMap(snapshot.keyParsers)
        third = HashMap(snapshot.parameterSerializers)
        fourth = HashMap(snapshot.parameterParsers)
    }

    /**
     * Builds an emoji lookup from a flatbuffer table: second gets two chars per entry holding its
     * codepoint, and every entry is inserted into the GlyphNode in third by its codepoint
     * sequence.
     */
    constructor(typeface: Typeface, metadata: EmojiMetadataTable) {
        fourth = typeface
        first = metadata
        third = GlyphNode(1024)
        // Length of the flatbuffer vector stored in field 6
        val table = first as EmojiMetadataTable
        // A zero field offset means the field is absent and the count is 0; otherwise the relative
        // offset stored at the field leads to the vector, whose first int is its element count.
        val offset = table.fieldOffset(6)
        val count: Int
        if (offset != 0) {
            val vectorStart = offset + table.position
            val vectorPosition = table.buffer.getInt(vectorStart) + vectorStart
            count = table.buffer.getInt(vectorPosition)
        } else {
            count = 0
        }
        // Two chars per entry fit a surrogate pair; 10 entries need 20 chars.
        second = CharArray(count * 2)
        val table2 = first as EmojiMetadataTable
        val offset2 = table2.fieldOffset(6)
        val entryCount: Int
        if (offset2 != 0) {
            val vectorStart = offset2 + table2.position
            val vectorPosition = table2.buffer.getInt(vectorStart) + vectorStart
            entryCount = table2.buffer.getInt(vectorPosition)
        } else {
            entryCount = 0
        }
        for (index in 0 until entryCount) {
            val entry = EmojiEntry(this, index)
            val item: FlatTable = entry.metadataItem()
            val codepointOffset = item.fieldOffset(4)
            // A missing codepoint field yields 0; a BMP codepoint fills one char and leaves
            // index*2+1 at its default.
            Character.toChars(
                if (codepointOffset != 0) item.buffer.getInt(codepointOffset + item.position) else 0,
                second as CharArray,
                index * 2
            )
            // The put below indexes up to codepointsLength() - 1, so length 3 covers indexes 0 to
            // 2.
            Checks.checkArgument(entry.codepointsLength() > 0, "invalid metadata codepoint length")
            (third as GlyphNode).put(entry, 0, entry.codepointsLength() - 1)
        }
    }

    constructor()

    /**
     * The item gets a new MenuItemAdapter on every click, while the mode wrapper is reused.
     */
    override fun onActionItemClicked(mode: CompatActionMode, item: MenuItem): Boolean =
        (first as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemAdapter(second as Context, item as CompatMenuItem)
        )

    override fun onDestroyActionMode(mode: CompatActionMode) {
        (first as ActionMode.Callback).onDestroyActionMode(getActionModeWrapper(mode))
    }

    override fun onCreateActionMode(mode: CompatActionMode, menu: InternalMenu): Boolean =
        (first as ActionMode.Callback).onCreateActionMode(getActionModeWrapper(mode), getMenuWrapper(menu))

    override fun onPrepareActionMode(mode: CompatActionMode, menu: InternalMenu): Boolean =
        (first as ActionMode.Callback).onPrepareActionMode(getActionModeWrapper(mode), getMenuWrapper(menu))

    override suspend fun clearHistory() {
        // Runs inside a write transaction on the database in first, as do deleteMedia and
        // insertMedia.
        CoroutinesRoom.execute(first as RoomDatabase, true, DaoAction(this, 0))
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun initialize(header: ByteBuffer, associatedData: ByteArray) {
        // The buffer must hold exactly the header and its first byte must repeat the header
        // length; both checks run before any slot changes.
        if (header.remaining() != (fourth as GcmHkdfStreaming).headerLength()) {
            throw InvalidAlgorithmParameterException("Invalid header length")
        }
        if (header.get().toInt() != (fourth as GcmHkdfStreaming).headerLength()) {
            throw GeneralSecurityException("Invalid ciphertext")
        }
        // Replaced on every initialize, so a new header's prefix applies to all later segments.
        third = ByteArray(7)
        // Header layout: length byte, salt, nonce prefix
        val salt = ByteArray((fourth as GcmHkdfStreaming).keySizeInBytes)
        // With a 16-byte key these reads consume 1 + 16 + 7 = 24 bytes.
        header.get(salt)
        header.get(third as ByteArray)
        val streaming = fourth as GcmHkdfStreaming
        val keyMaterial = streaming.inputKeyMaterial
        val keySize = streaming.keySizeInBytes
        // HKDF over the stored key material, this header's salt and the associated data gives a
        // per-stream AES key, so a fresh salt means a fresh key.
        val derivedKey = CryptoBytes.computeHkdf(streaming.hkdfAlgorithm, keyMaterial, salt, associatedData, keySize)
        first = SecretKeySpec(derivedKey, "AES")
        second = CryptoEngines.CIPHER.getInstance("AES/GCM/NoPadding") as Cipher
    }

    override suspend fun deleteMedia(id: String) {
        CoroutinesRoom.execute(first as RoomDatabase, true, DaoTask(4, this, id))
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decryptSegment(ciphertext: ByteBuffer, segmentNumber: Int, isLastSegment: Boolean, plaintext: ByteBuffer) {
        // The nonce combines the shared prefix, segment number and last-segment flag, so each
        // segment gets its own; the cipher is re-initialized before every doFinal, and
        // synchronized stops a concurrent initialize from swapping key, cipher or prefix in
        // between.
        val spec: GCMParameterSpec = GcmHkdfStreaming.segmentParams(third as ByteArray, segmentNumber, isLastSegment)
        (second as Cipher).init(2, first as SecretKeySpec, spec)
        (second as Cipher).doFinal(ciphertext, plaintext)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun addPrimitive(fullPrimitive: FullPrimitive?, primitive: Any?, key: KeysetKey, isPrimary: Boolean) {
        // A null map marks the set as built, so later calls are refused.
        if (second == null) {
            throw IllegalStateException("addPrimitive cannot be called after build")
        }
        if (fullPrimitive == null && primitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        // Compared by identity with ENABLED; any other status throws.
        if (key.getStatus() !== KeyStatus.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val primitives = second as ConcurrentMap<PrefixKey, List<PrimitiveEntry>>
        val keyId = key.getKeyId()
        // RAW keys carry no id requirement; other prefix types require the key's own id when
        // parsed.
        val idRequirement: Int? = if (key.getOutputPrefixType() === PrefixType.RAW) null else keyId
        val parsedKey: ParsedKey = ProtoKeyRegistry.GLOBAL.parseKey(
            KeyProtoSerialization.create(
                key.getKeyData().getTypeUrl(),
                key.getKeyData().getValue(),
                key.getKeyData().getKeyMaterialType(),
                key.getOutputPrefixType(),
                idRequirement
            )
        )
        // Version byte followed by the big-endian key id, or no prefix at all
        val outputPrefix: ByteArray = when (key.getOutputPrefixType().ordinal) {
            // Key id 0x01020304 gives 01 01 02 03 04 for ordinal 1, 00 01 02 03 04 for ordinals 2
            // and 4, nothing for 3; other ordinals throw.
            1 -> ByteBuffer.allocate(5).put(1.toByte()).putInt(key.getKeyId()).array()
            2 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
            3 -> CryptoBytes.EMPTY
            4 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
            else -> throw GeneralSecurityException("unknown output prefix type")
        }
        val entry = PrimitiveEntry(
            fullPrimitive,
            primitive,
            outputPrefix,
            key.getStatus(),
            key.getOutputPrefixType(),
            key.getKeyId(),
            key.getKeyData().getTypeUrl(),
            parsedKey
        )
        val entries = ArrayList<PrimitiveEntry>()
        entries.add(entry)
        val prefix = entry.outputPrefix
        // The prefix is copied so the map key cannot change through the entry's array.
        val prefixKey = PrefixKey(if (prefix != null) Arrays.copyOf(prefix, prefix.size) else null)
        val previous = primitives.put(prefixKey, Collections.unmodifiableList(entries))
        // An existing list for this prefix is replaced by its old entries followed by the new one;
        // stored lists are unmodifiable.
        if (previous != null) {
            val merged = ArrayList<PrimitiveEntry>()
            merged.addAll(previous)
            merged.add(entry)
            primitives.put(prefixKey, Collections.unmodifiableList(merged))
        }
        if (isPrimary) {
            if (third != null) {
                throw IllegalStateException("you cannot set two primary primitives")
            }
            third = entry
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun getRecentMedia(limit: Int): List<MediaHistoryEntity> {
        // Newest first; limit 20 returns at most the 20 latest rows.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM media_history ORDER BY timestamp DESC LIMIT ?", 1)
        query.bindLong(1, limit.toLong())
        val signal = DBUtil.createCancellationSignal()
        // Read-only, so no transaction; the signal lets Room cancel the query along with the
        // coroutine.
        return CoroutinesRoom.execute(first as RoomDatabase, false, signal, DaoTask(5, this, query)) as List<MediaHistoryEntity>
    }

    override fun globalToLocal(globalType: Int): Int {
        // A global type this adapter never handed out has no key, and the error names the adapter
        // in third.
        val index = (second as SparseIntArray).indexOfKey(globalType)
        if (index < 0) {
            throw IllegalStateException(
                StringBuilders.of("requested global type ", globalType, " does not belong to the adapter:")
                    .append((third as AdapterWrapper).adapter).toString()
            )
        }
        return (second as SparseIntArray).valueAt(index)
    }

    @Throws(GeneralSecurityException::class)
    fun buildHmacParameters(): HmacParams {
        // Checked in order key size, tag size, hash, variant, so the first missing one is
        // reported.
        val keySize = first as Int?
        if (keySize == null) {
            throw GeneralSecurityException("key size is not set")
        }
        if (second == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (third == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (fourth == null) {
            throw GeneralSecurityException("variant is not set")
        }
        // Key size 15 throws, 16 passes.
        if (keySize < 16) {
            val message = String.format("Invalid key size in bytes %d; must be at least 16 bytes", first as Int?)
            throw InvalidAlgorithmParameterException(message)
        }
        val tagSize = second as Int
        val hashType = third as HmacHash
        // The tag must be at least 10 bytes and at most the hash output: 20, 28, 32, 48 or 64
        // bytes; SHA256 with 33 throws.
        if (tagSize < 10) {
            val message = String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize)
            throw GeneralSecurityException(message)
        }
        if (hashType === HmacHash.SHA1) {
            if (tagSize > 20) {
                val message = String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize)
                throw GeneralSecurityException(message)
            }
        } else if (hashType === HmacHash.SHA224) {
            if (tagSize > 28) {
                val message = String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize)
                throw GeneralSecurityException(message)
            }
        } else if (hashType === HmacHash.SHA256) {
            if (tagSize > 32) {
                val message = String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize)
                throw GeneralSecurityException(message)
            }
        } else if (hashType === HmacHash.SHA384) {
            if (tagSize > 48) {
                val message = String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize)
                throw GeneralSecurityException(message)
            }
        } else {
            if (hashType !== HmacHash.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                val message = String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize)
                throw GeneralSecurityException(message)
            }
        }
        // Argument order is key size, tag size, variant, hash.
        return HmacParams(first as Int, second as Int, fourth as HmacVariant, third as HmacHash)
    }

    override suspend fun insertMedia(entity: MediaHistoryEntity) {
        CoroutinesRoom.execute(first as RoomDatabase, true, DaoTask(3, this, entity))
    }

    @Suppress("UNCHECKED_CAST")
    override fun localToGlobal(localType: Int): Int {
        // A known local type returns its global type without touching the registry.
        val index = (first as SparseIntArray).indexOfKey(localType)
        if (index > -1) {
            return (first as SparseIntArray).valueAt(index)
        }
        val registry = fourth as ViewTypeRegistry
        val wrapper = third as AdapterWrapper
        // With nextViewType 5 and unseen local 0: 0 maps to 5, the counter becomes 6, the registry
        // maps 5 to this wrapper, and second maps 5 back to 0.
        val globalType = registry.nextViewType
        registry.nextViewType = globalType + 1
        (registry.wrappersByType as SparseArray<Any?>).put(globalType, wrapper)
        (first as SparseIntArray).put(localType, globalType)
        (second as SparseIntArray).put(globalType, localType)
        return globalType
    }

    // Reuses the wrapper already created for this action mode, if any
    @Suppress("UNCHECKED_CAST")
    fun getActionModeWrapper(mode: CompatActionMode): ActionModeAdapter {
        // Matched by identity, so one compat mode always gets the same wrapper object.
        val wrappers = third as ArrayList<ActionModeAdapter?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            if (wrapper != null && wrapper.wrappedMode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeAdapter(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Caches one MenuAdapter per compat menu in fourth, so create and prepare pass the callback
     * the same Menu.
     */
    @Suppress("UNCHECKED_CAST")
    fun getMenuWrapper(menu: InternalMenu): Menu {
        var wrapped = (fourth as LightMap<Any?, Any?>).getOrDefault(menu, null) as Menu?
        if (wrapped == null) {
            wrapped = MenuAdapter(second as Context, menu)
            (fourth as LightMap<Any?, Any?>).put(menu, wrapped)
        }
        return wrapped
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(event: QueuedEvent) {
        // trySend never suspends; a closed channel rethrows its cause, and a full one fails the
        // check below with IllegalStateException.
        val result = (third as Channel<QueuedEvent>).trySend(event)
        if (result.isClosed) {
            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        check(result.isSuccess)
        // Only the first pending event starts the consumer
        if ((fourth as AtomicInteger).getAndIncrement() == 0) {
            (first as CoroutineScope).launch(block = QueueDrainer(this, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: KeyParsingRule) {
        // Parsers sit in second, keyed by object identifier and serialization type.
        val index = ParserLookupKey(parser.objectIdentifier, parser.serializationType)
        if ((second as MutableMap<Any?, Any?>).containsKey(index)) {
            val existing = (second as MutableMap<Any?, Any?>).get(index) as KeyParsingRule
            // Re-registering an equal rule does nothing; a different rule for the same key throws.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index)
            }
        } else {
            (second as MutableMap<Any?, Any?>).put(index, parser)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: KeySerializingRule) {
        // Key serializers sit in first, under the same duplicate rule as registerKeyParser.
        val index = SerializerLookupKey(serializer.objectType, serializer.serializationType)
        if ((first as MutableMap<Any?, Any?>).containsKey(index)) {
            val existing = (first as MutableMap<Any?, Any?>).get(index) as KeySerializingRule
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index)
            }
        } else {
            (first as MutableMap<Any?, Any?>).put(index, serializer)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: ParamsParsingRule) {
        // Parameter parsers sit in fourth, under the same duplicate rule.
        val index = ParserLookupKey(parser.objectIdentifier, parser.serializationType)
        if ((fourth as MutableMap<Any?, Any?>).containsKey(index)) {
            val existing = (fourth as MutableMap<Any?, Any?>).get(index) as ParamsParsingRule
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index)
            }
        } else {
            (fourth as MutableMap<Any?, Any?>).put(index, parser)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: ParamsSerializingRule) {
        // Parameter serializers sit in third, under the same duplicate rule.
        val index = SerializerLookupKey(serializer.objectType, serializer.serializationType)
        if ((third as MutableMap<Any?, Any?>).containsKey(index)) {
            val existing = (third as MutableMap<Any?, Any?>).get(index) as ParamsSerializingRule
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index)
            }
        } else {
            (third as MutableMap<Any?, Any?>).put(index, serializer)
        }
    }
}
