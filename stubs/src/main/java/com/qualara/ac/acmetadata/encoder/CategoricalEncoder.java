// Stands in for the analytic-components library's categorical encoder (outside code): a value's
// code is its position among the field's categories, in data-model order.
package com.qualara.ac.acmetadata.encoder;

import java.util.ArrayList;
import java.util.List;

import com.qualara.datarecord.DataVal;

public class CategoricalEncoder extends Encoder {

    private static final long serialVersionUID = 1L;

    private final List<DataVal> categories;

    public CategoricalEncoder(List<DataVal> categories) {
        this.categories = new ArrayList<DataVal>(categories);
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /** The position of the category with the value's text (or number); -1 when there is none. */
    @Override
    public double encodeConst(DataVal value) {
        if (value == null || value.isNull()) {
            return -1;
        }
        String text = value.toString();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).toString().equals(text)) {
                return i;
            }
        }
        double number = super.encodeConst(value);
        for (int i = 0; i < categories.size() && !Double.isNaN(number); i++) {
            if (super.encodeConst(categories.get(i)) == number) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public DataVal decode(int code) {
        return categories.get(code);
    }
}
