// Stand-in for the desktop client's extension API (com.pasw): the client's data model: fields in their order, names unique.
package com.pasw.core.datamodel;

import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.data.FieldSortDirection;
import com.pasw.framework.common.data.FieldSortMode;
import com.pasw.framework.common.extension.data.DataModelOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataModelImpl implements DataModel {
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public DataModelImpl() {
    }

    /** A copy of the given model with the operations applied in order. */
    public DataModelImpl(DataModel base, List<DataModelOperation> operations) {
        if (base != null) {
            for (Iterator<Field> it = base.fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, true); it.hasNext();) {
                addField(it.next());
            }
        }
        for (DataModelOperation operation : operations) {
            if (operation instanceof AddFieldImpl) {
                addField(((AddFieldImpl) operation).getField());
            } else {
                throw new IllegalArgumentException("Unknown data model operation " + operation);
            }
        }
    }

    /** Adds the field, replacing one of the same name in its place. */
    public void addField(Field field) {
        fields.put(field.getFieldName(), field);
    }

    public Iterator<Field> fieldIterator(FieldSortMode sortMode, FieldSortDirection direction, boolean includeHidden) {
        List<Field> list = new ArrayList<Field>(fields.values());
        if (sortMode == FieldSortMode.alphabetic) {
            Collections.sort(list, new Comparator<Field>() {
                public int compare(Field a, Field b) {
                    return a.getFieldName().compareTo(b.getFieldName());
                }
            });
        }
        if (direction == FieldSortDirection.descending) {
            Collections.reverse(list);
        }
        return Collections.unmodifiableList(list).iterator();
    }
}
