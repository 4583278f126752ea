/*
 * A ProtoMessageSource that is also Cloneable and returns a value of type d from getProto.
 */
package unnamed;

public interface ProtoCloneable extends ProtoMessageSource, Cloneable {
    com.google.crypto.tink.shaded.protobuf.d getProto();
}
