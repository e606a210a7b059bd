// Stands in for the platform's data records (outside code): a list of values, which may nest.
package com.qualara.datarecord;

import com.qualara.datarecord.DataVal.DataType;
import java.util.ArrayList;
import java.util.List;

public class ListVal extends DataVal {

    private static final long serialVersionUID = 1L;

    private final DataVal.DataType elementType;
    private final DataVal.DataType leafType;
    private final List<DataVal> elements;

    public ListVal(DataVal.DataType elementType, List<DataVal> elements) {
        this(elementType, elementType, elements);
    }

    /** elementType is LIST for a list of lists; leafType is the type of the innermost values. */
    public ListVal(DataVal.DataType elementType, DataVal.DataType leafType, List<DataVal> elements) {
        super(rawValues(elements));
        this.elementType = elementType;
        this.leafType = leafType;
        this.elements = new ArrayList<DataVal>(elements);
    }

    private ListVal() {
        super(null);
        this.elementType = null;
        this.leafType = null;
        this.elements = null;
    }

    public static ListVal makeNull() {
        return new ListVal();
    }

    private static ArrayList<Object> rawValues(List<DataVal> elements) {
        ArrayList<Object> raw = new ArrayList<Object>(elements.size());
        for (DataVal element : elements) {
            raw.add(element == null ? null : element.getUnderlyingValue());
        }
        return raw;
    }

    @Override
    public DataVal.DataType getType() {
        return DataVal.DataType.LIST;
    }

    public DataVal.DataType getElementType() {
        return elementType;
    }

    public DataVal.DataType getLeafType() {
        return leafType;
    }

    /** The elements as values; the underlying value holds their plain Java values. */
    public List<DataVal> getElements() {
        return elements;
    }
}
