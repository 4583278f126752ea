/*
 * A single class that plays several unrelated roles, chosen by which constructor built it and
 * recorded in kind: a protobuf field writer over a CodedOutput, a keyset editor over a
 * KeysetBuilder, a pooled-object factory, a stream-to-file encoder, a loader factory and a
 * reflective field setter, plus two static helpers. Each instance method casts target to the type
 * its own role expects, so calling a method that belongs to another role fails with
 * ClassCastException. create, build and size branch on kind to pick among their own sub-roles. The
 * keyset methods are synchronized and re-enter one another under the same lock.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

public final class ProtoWriterHolder implements PoolItemFactory, FileEncoder, LoaderFactory, FieldWriter {
    /**
     * Role object that each method casts to its own type: CodedOutput for the write methods,
     * KeysetBuilder for the keyset methods, ByteArrayPool for encode, Field for setField, and
     * ImmutableBytes or ByteSequence for size.
     */
    public Object target;
    // Selects which of the merged roles this instance plays.
    public int kind;

    /**
     * Kind 10 gets a fresh no-argument holder (kind 8) as its target. Kinds 11, 12 and 13 leave
     * target null. Any other kind gets a kind-6 holder whose target points back at this one, so
     * the two objects reference each other.
     */
    public ProtoWriterHolder(int i) {
        this.kind = i;
        switch (i) {
            case 10:
                this.target = new ProtoWriterHolder();
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                this.target = null;
                return;
            default:
                this.target = new ProtoWriterHolder(this, 6);
                return;
        }
    }

    /**
     * A null ActivityInsetsHelper is rejected with NullPointerException. Otherwise the result of
     * ImmutableBytes.copyOf wraps as kind 21, and size() then reports that array's length.
     */
    public static ProtoWriterHolder fromSecretBytes(byte[] bArr, ActivityInsetsHelper activityInsetsHelper) {
        if (activityInsetsHelper != null) {
            return new ProtoWriterHolder(ImmutableBytes.copyOf(bArr), 21);
        }
        throw new NullPointerException("SecretKeyAccess required");
    }

    /**
     * Example: "data:image/png;base64,AAAA" passes all three checks and yields a stream over the
     * decoded bytes of "AAAA". A missing "data:image" prefix, a missing comma or a header without
     * ";base64" each throws IllegalArgumentException.
     */
    public static ByteArrayInputStream decodeDataUrl(String str) {
        if (!str.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int indexOf = str.indexOf(44);
        if (indexOf == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        // Only the text before the first comma is tested for ";base64". Everything after that
        // comma is decoded with the DEFAULT flags.
        if (str.substring(0, indexOf).endsWith(";base64")) {
            return new ByteArrayInputStream(Base64.decode(str.substring(indexOf + 1), 0));
        }
        throw new IllegalArgumentException("Not a base64 image data URL.");
    }

    public final void writeFixed32(int i, int i2) {
        ((CodedOutput) this.target).writeFixed32(i, i2);
    }

    public final void writeFixed64(int i, long j) {
        ((CodedOutput) this.target).writeFixed64(i, j);
    }

    /**
     * ZigZag encoding: the arithmetic shift by 31 turns the sign into all ones or all zeros, so -1
     * becomes 1, 1 becomes 2 and -2 becomes 3, keeping small negatives short as a varint.
     */
    public final void writeSInt32(int i, int i2) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 0);
        output.writeUInt32NoTag((i2 >> 31) ^ (i2 << 1));
    }

    /**
     * 64-bit ZigZag: -2 gives (-1) ^ (-4) = 3 and 2 gives 0 ^ 4 = 4, and the result is then
     * written as an unsigned varint.
     */
    public final void writeSInt64(int i, long j) {
        ((CodedOutput) this.target).writeUInt64(i, (j >> 63) ^ (j << 1));
    }

    public final void writeUInt32(int i, int i2) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 0);
        output.writeUInt32NoTag(i2);
    }

    public final void writeUInt64(int i, long j) {
        ((CodedOutput) this.target).writeUInt64(i, j);
    }

    /**
     * Goes through newKeyFromTemplate, so the new key already carries an id unused in this keyset.
     * As with every edit here, copyOnWrite runs before builder.instance is changed.
     */
    public final synchronized void addKey(KeyTemplateMessage template) throws GeneralSecurityException {
        KeysetKey key = newKeyFromTemplate(template);
        MessageBuilder builder = (KeysetBuilder) this.target;
        builder.copyOnWrite();
        KeysetMessage.addKey((KeysetMessage) builder.instance, key);
    }

    @Override
    public final Object create() {
        // Kinds 0 and 1 read their constructor arguments from a DecodeTaskFactory or a
        // LoadJobFactory held in target. Every other kind returns a DigestHolder over a new
        // SHA-256 MessageDigest on each call, and a missing algorithm surfaces as an unchecked
        // RuntimeException.
        switch (this.kind) {
            case 0:
                DecodeTaskFactory decodeTaskFactory = (DecodeTaskFactory) this.target;
                return new DecodeTask((DiskCacheSource) decodeTaskFactory.diskCacheSource, (ObjectPool) decodeTaskFactory.pool);
            case 1:
                LoadJobFactory loadJobFactory = (LoadJobFactory) this.target;
                return new LoadJob((TaskExecutor) loadJobFactory.diskCacheExecutor, (TaskExecutor) loadJobFactory.sourceExecutor, (TaskExecutor) loadJobFactory.unlimitedExecutor, (TaskExecutor) loadJobFactory.animationExecutor, (LoadJobListener) loadJobFactory.jobListener, (ResourceReleaseListener) loadJobFactory.resourceListener, (ObjectPool) loadJobFactory.pool);
            default:
                try {
                    return new DigestHolder(MessageDigest.getInstance("SHA-256"));
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * The id is drawn before the prefix check, so an UNKNOWN_PREFIX call spends a draw but stores
     * nothing. The built key is only returned; addKey is what puts it into the keyset.
     */
    public final synchronized KeysetKey newKey(KeyDataMessage keyData, PrefixType prefixType) throws GeneralSecurityException {
        int keyId;
        keyId = newKeyId();
        if (prefixType == PrefixType.UNKNOWN_PREFIX) {
            throw new GeneralSecurityException("unknown output prefix type");
        }
        MessageBuilder builder = KeysetKey.newBuilder();
        builder.copyOnWrite();
        KeysetKey.setKeyData((KeysetKey) builder.instance, keyData);
        builder.copyOnWrite();
        KeysetKey.setKeyId((KeysetKey) builder.instance, keyId);
        builder.copyOnWrite();
        KeysetKey.setEnabled((KeysetKey) builder.instance);
        builder.copyOnWrite();
        KeysetKey.setOutputPrefixType((KeysetKey) builder.instance, prefixType);
        return (KeysetKey) builder.build();
    }

    /**
     * Builds the current builder state into a KeysetMessage and passes it to
     * ManagedKeyset.fromKeyset. Being synchronized, it cannot interleave with addKey or
     * setPrimary.
     */
    public final synchronized ManagedKeyset getManagedKeyset() throws GeneralSecurityException {
        return ManagedKeyset.fromKeyset((KeysetMessage) ((KeysetBuilder) this.target).build());
    }

    /**
     * Copies the whole InputStream into the file through a 65536-byte array borrowed from the
     * pool. It returns true only when every read chunk was written and the close succeeded. An
     * IOException yields false, and the input stream is never closed here.
     */
    @Override
    public final boolean encode(Object obj, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) obj;
        byte[] bArr = (byte[]) ((ByteArrayPool) this.target).get(byte[].class, 65536);
        boolean z = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                outputStream.write(bArr, 0, read);
            }
            // Closing inside the try makes a failing close count as failure. The finally block
            // then closes again, which a FileOutputStream ignores once closed.
            outputStream.close();
            z = true;
        } catch (IOException unused) {
        } finally {
            // This cleanup runs on every path, so the borrowed buffer always goes back to the
            // pool, even after an IOException.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException unused2) {
                }
            }
            ((ByteArrayPool) this.target).put(bArr);
        }
        return z;
    }

    /**
     * Linear scan over the current key list, so the cost grows with the number of keys. It runs
     * under the same lock as newKeyId, which calls it.
     */
    public final synchronized boolean keyIdExists(int i) {
        for (Object item : Collections.unmodifiableList(((KeysetMessage) ((KeysetBuilder) this.target).instance).getKeyList())) {
            KeysetKey key = (KeysetKey) item;
            if (key.getKeyId() == i) {
                return true;
            }
        }
        return false;
    }

    public final synchronized KeysetKey newKeyFromTemplate(KeyTemplateMessage template) throws GeneralSecurityException {
        KeyDataMessage keyData;
        keyData = KeyFactoryRegistry.newKeyData(template);
        return newKey(keyData, template.getOutputPrefixType());
    }

    /**
     * Draws random ids until one matches no existing key, so ids added through newKey are never
     * duplicated within this keyset.
     */
    public final synchronized int newKeyId() {
        int keyId = RandomIds.nextKeyId();
        while (keyIdExists(keyId)) {
            keyId = RandomIds.nextKeyId();
        }
        return keyId;
    }

    @Override
    public final DataLoader build(MultiLoaderFactory multiFactory) {
        switch (this.kind) {
            case 7:
                return new InlineDataLoader((ProtoWriterHolder) this.target, 1);
            default:
                return new DownsampleTarget((ProtoWriterHolder) this.target);
        }
    }

    /**
     * The Field constructor already called setAccessible(true), so IllegalAccessException is
     * treated as impossible and rethrown as AssertionError. A wrong receiver or value type still
     * throws IllegalArgumentException from Field.set.
     */
    public final void setField(Object obj, Object obj2) {
        try {
            ((Field) this.target).set(obj, obj2);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first key whose id matches decides the outcome: it becomes primary only if its status
     * equals ENABLED, otherwise the call throws. If no key matches, it throws "key not found".
     */
    public final synchronized void setPrimary(int i) throws GeneralSecurityException {
        int i2 = 0;
        while (i2 < ((KeysetMessage) ((KeysetBuilder) this.target).instance).getKeyCount()) {
            KeysetKey key = ((KeysetMessage) ((KeysetBuilder) this.target).instance).getKey(i2);
            if (key.getKeyId() != i) {
                i2++;
            } else if (!key.getStatus().equals(KeyState.ENABLED)) {
                throw new GeneralSecurityException("cannot set key as primary because it's not enabled: " + i);
            } else {
                MessageBuilder builder = (KeysetBuilder) this.target;
                builder.copyOnWrite();
                KeysetMessage.setPrimaryKeyId((KeysetMessage) builder.instance, i);
                return;
            }
        }
        throw new GeneralSecurityException("key not found: " + i);
    }

    /**
     * Kind 20 measures a ByteSequence. Every other kind assumes ImmutableBytes, as built by
     * fromSecretBytes.
     */
    public final int size() {
        switch (this.kind) {
            case 20:
                return ((ByteSequence) this.target).size();
            default:
                return ((ImmutableBytes) this.target).bytes.length;
        }
    }

    /**
     * A single raw byte 0 or 1 is already a complete varint, so no varint encoding is needed.
     */
    public final void writeBool(int i, boolean z) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 0);
        output.writeRawByte(z ? (byte) 1 : 0);
    }

    public final void writeBytes(int i, ByteSequence value) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 2);
        output.writeBytesNoTag(value);
    }

    /**
     * Unlike the other writers, this takes the value first and the field number second. The raw
     * bits keep NaN payloads unchanged.
     */
    public final void writeDouble(double d, int i) {
        CodedOutput output = (CodedOutput) this.target;
        output.getClass();
        output.writeFixed64(i, Double.doubleToRawLongBits(d));
    }

    /**
     * Uses writeInt32NoTag rather than the unsigned path; in protobuf encoding a negative int32 is
     * sign-extended, so it takes ten varint bytes.
     */
    public final void writeInt32(int i, int i2) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 0);
        output.writeInt32NoTag(i2);
    }

    /**
     * fixed32 and sfixed32 produce identical wire bytes; only how a reader interprets them
     * differs.
     */
    public final void writeSFixed32(int i, int i2) {
        ((CodedOutput) this.target).writeFixed32(i, i2);
    }

    public final void writeSFixed64(int i, long j) {
        ((CodedOutput) this.target).writeFixed64(i, j);
    }

    public final void writeFloat(float f, int i) {
        CodedOutput output = (CodedOutput) this.target;
        output.getClass();
        output.writeFixed32(i, Float.floatToRawIntBits(f));
    }

    /**
     * Group encoding: a start-group tag (wire type 3), the body, then an end-group tag (wire type
     * 4) with the same field number, and no length prefix. The body goes through output.writer,
     * which the CodedOutput constructor set to this holder.
     */
    public final void writeGroup(int i, ProtoSchema schema, Object obj) {
        CodedOutput output = (CodedOutput) this.target;
        ProtoMessage message = (ProtoMessage) obj;
        output.writeTag(i, 3);
        schema.writeTo(message, output.writer);
        output.writeTag(i, 4);
    }

    public final void writeEnum(int i, int i2) {
        CodedOutput output = (CodedOutput) this.target;
        output.writeTag(i, 0);
        output.writeInt32NoTag(i2);
    }

    /**
     * Writes the long's two's-complement bits as an unsigned varint, so every negative value takes
     * ten bytes.
     */
    public final void writeInt64(int i, long j) {
        ((CodedOutput) this.target).writeUInt64(i, j);
    }

    /**
     * Length-delimited encoding: the size from getSerializedSize must equal the number of bytes
     * writeTo then emits, or a reader will misparse the following fields.
     */
    public final void writeMessage(int i, ProtoSchema schema, Object obj) {
        CodedOutput output = (CodedOutput) this.target;
        ProtoMessage message = (ProtoMessage) obj;
        output.writeTag(i, 2);
        output.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, output.writer);
    }

    public ProtoWriterHolder(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The int is ignored and this delegates to the Field constructor, so kind is always 15.
     */
    public ProtoWriterHolder(Field field, int i) {
        this(field);
    }

    /**
     * Kind 8, with a SizedCache of 500 as its target.
     */
    public ProtoWriterHolder() {
        this.kind = 8;
        this.target = new SizedCache(500L);
    }

    /**
     * Points output.writer back at this holder, so nested messages and groups written through a
     * schema use these same field methods.
     */
    public ProtoWriterHolder(CodedOutput output) {
        this.kind = 19;
        ProtoChecks.checkNotNull(output, "output");
        this.target = output;
        output.writer = this;
    }

    public ProtoWriterHolder(Field field) {
        this.kind = 15;
        this.target = field;
        field.setAccessible(true);
    }
}
