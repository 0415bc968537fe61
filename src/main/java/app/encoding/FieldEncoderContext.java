package app.encoding;

import java.io.IOException;

/**
 * Every method returns the context, so several fields can be encoded in one chained call.
 */
public interface FieldEncoderContext {

    FieldEncoderContext encodeInt(FieldDescriptor id, int bit) throws IOException;
    FieldEncoderContext encodeLong(FieldDescriptor id, long bit) throws IOException;
    FieldEncoderContext encodeBoolean(FieldDescriptor id, boolean b) throws IOException;
    FieldEncoderContext encodeObject(FieldDescriptor id, Object object) throws IOException;
}
