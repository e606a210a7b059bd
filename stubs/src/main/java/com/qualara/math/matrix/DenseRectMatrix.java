// Stands in for the platform's math library (outside code): a dense rectangular matrix of doubles,
// kept row-major in one array that callers may fill directly.
package com.qualara.math.matrix;

import java.io.Serializable;

public class DenseRectMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int nRows;
    private final int nCols;
    private final double[] data;

    public DenseRectMatrix(int nRows, int nCols) {
        this.nRows = nRows;
        this.nCols = nCols;
        this.data = new double[nRows * nCols];
    }

    /** The backing array, row-major: element (i, j) is at i * nCols + j. */
    public double[] getMatrix() {
        return data;
    }

    public int getNumRows() {
        return nRows;
    }

    public int getNumCols() {
        return nCols;
    }

    public double getElem(int i, int j) {
        return data[i * nCols + j];
    }

    public void setElem(int i, int j, double value) {
        data[i * nCols + j] = value;
    }
}
