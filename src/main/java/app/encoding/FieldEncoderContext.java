/*
 * Contract for writing named field values: each method encodes one value under a FieldDescriptor
 * and returns a FieldEncoderContext so calls can chain, and any of them may fail with IOException.
 */
package app.encoding;

import java.io.IOException;

public interface FieldEncoderContext {

    FieldEncoderContext encodeInt(FieldDescriptor field, int value) throws IOException;
    FieldEncoderContext encodeLong(FieldDescriptor field, long value) throws IOException;
    FieldEncoderContext encodeBoolean(FieldDescriptor field, boolean value) throws IOException;
    FieldEncoderContext encodeObject(FieldDescriptor field, Object object) throws IOException;
}
