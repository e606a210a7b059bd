// Stands in for the platform's data records (outside code): uninterpreted bytes.
package com.qualara.datarecord;

import java.nio.ByteBuffer;

public class OpaqueVal extends DataVal {

    private static final long serialVersionUID = 1L;

    /** Keeps a copy of the remaining bytes of value. */
    public OpaqueVal(ByteBuffer value) {
        super(copy(value));
    }

    private OpaqueVal() {
        super(null);
    }

    public static OpaqueVal makeNull() {
        return new OpaqueVal();
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.OPAQUE;
    }

    @Override
    public ByteBuffer getUnderlyingValue() {
        return value == null ? null : ByteBuffer.wrap((byte[]) value);
    }

    private static byte[] copy(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}
