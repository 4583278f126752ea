/*
 * Thin ProtoBuilder subclass that exposes its message field through ProtoHolder and implements
 * clone by calling duplicate.
 */
package unnamed;

public final class ProtoKeyWrapper extends ProtoBuilder implements ProtoHolder {
    @Override
    public final com.google.crypto.tink.shaded.protobuf.d getProto() {
        return this.message;
    }

    @Override
    public final Object clone() {
        return duplicate();
    }

    public ProtoKeyWrapper(com.google.crypto.tink.shaded.protobuf.d defaultInstance) {
        super(defaultInstance);
    }
}
