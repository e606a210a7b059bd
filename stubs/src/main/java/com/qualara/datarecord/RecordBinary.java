// Stands in for the platform's data records (outside code): the binary form of a record, for Externalizable records.
package com.qualara.datarecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RecordBinary {

    private RecordBinary() {
    }

    public static void write(Record record, ObjectOutput out) throws IOException {
        out.writeInt(record.getNumFields());
        for (int i = 0; i < record.getNumFields(); i++) {
            writeVal(record.getField(i), out);
        }
    }

    public static Record read(ObjectInput in) throws IOException {
        final DataVal[] fields = new DataVal[in.readInt()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = readVal(in);
        }
        return new Record() {
            private static final long serialVersionUID = 1L;

            @Override
            public DataVal getField(int pos) {
                return fields[pos];
            }

            @Override
            public int getNumFields() {
                return fields.length;
            }
        };
    }

    /** A type tag (-1 for a missing value), a null flag, then the value. */
    private static void writeVal(DataVal val, ObjectOutput out) throws IOException {
        out.writeByte(val == null ? -1 : val.getType().ordinal());
        if (val == null) {
            return;
        }
        out.writeBoolean(val.isNull());
        if (val.isNull()) {
            return;
        }
        switch (val.getType()) {
        case INT:
            out.writeLong((Long) val.getUnderlyingValue());
            break;
        case STRING:
            writeBytes(((String) val.getUnderlyingValue()).getBytes(StandardCharsets.UTF_8), out);
            break;
        case OPAQUE:
            ByteBuffer buffer = ((OpaqueVal) val).getUnderlyingValue();
            writeBytes(buffer.array(), out);
            break;
        case LIST:
            ListVal list = (ListVal) val;
            out.writeByte(list.getElementType().ordinal());
            out.writeByte(list.getLeafType().ordinal());
            out.writeInt(list.getElements().size());
            for (DataVal element : list.getElements()) {
                writeVal(element, out);
            }
            break;
        default:
            out.writeDouble((Double) val.getUnderlyingValue());
        }
    }

    private static DataVal readVal(ObjectInput in) throws IOException {
        byte tag = in.readByte();
        if (tag == -1) {
            return null;
        }
        DataVal.DataType type = DataVal.DataType.values()[tag];
        boolean isNull = in.readBoolean();
        switch (type) {
        case INT:
            return isNull ? IntVal.makeNull() : new IntVal(in.readLong());
        case REAL:
            return isNull ? RealVal.makeNull() : new RealVal(in.readDouble());
        case DATE:
            return isNull ? DateVal.makeNull() : new DateVal(in.readDouble());
        case TIME:
            return isNull ? TimeVal.makeNull() : new TimeVal(in.readDouble());
        case TIMESTAMP:
            return isNull ? TimestampVal.makeNull() : new TimestampVal(in.readDouble());
        case STRING:
            return isNull ? StringVal.makeNull() : new StringVal(new String(readBytes(in), StandardCharsets.UTF_8));
        case OPAQUE:
            return isNull ? OpaqueVal.makeNull() : new OpaqueVal(ByteBuffer.wrap(readBytes(in)));
        default:
            if (isNull) {
                return ListVal.makeNull();
            }
            DataVal.DataType elementType = DataVal.DataType.values()[in.readByte()];
            DataVal.DataType leafType = DataVal.DataType.values()[in.readByte()];
            List<DataVal> elements = new ArrayList<DataVal>();
            for (int n = in.readInt(); n > 0; n--) {
                elements.add(readVal(in));
            }
            return new ListVal(elementType, leafType, elements);
        }
    }

    private static void writeBytes(byte[] bytes, ObjectOutput out) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(ObjectInput in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
