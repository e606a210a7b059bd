package com.qualara.ac.generalizedlinear.innerscore;

import com.qualara.ac.acbase.collections.ACUtils;
import com.qualara.ac.acmath.accumstats.ProvMeans;
import com.qualara.math.matrix.DenseSymMatrix;
import com.qualara.math.matrix.SymMatrix;
import com.qualara.math.statistics.CCBitSet;
import com.qualara.math.statistics.DistributionFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * The class compute R-square using the SSCP(Sum of squares and Cross-Product)
 * matrix.
 */
public class RSquareCompute {
	private ProvMeans meansXPD;
	private int startPos;
	private DenseSymMatrix rMatrix;
	private double sysTolerance;
	private CCBitSet bitSweep;
	private CCBitSet redundancy;
	private double cYY = Double.NaN; 
	private int nNonRedundantParam = 0; 
	private double nMinusPStar = 0.;
	private double nCases;
	private DenseSymMatrix sweptR;
	private double rYY = Double.NaN; 

	private boolean isUseIntercept; 

	private double tolerance = 1e-12;

	protected double rSquare = Double.NaN;

	protected double adjRSquare = Double.NaN;

	protected double resms = Double.NaN;

	/**
	 * startPos 1 skips row 0 of the cross-product matrix, the intercept row, when an intercept is
	 * used.
	 */
	public RSquareCompute(boolean hasIntercept, CCBitSet redun, ProvMeans crpr) {
		isUseIntercept = hasIntercept;
		if (hasIntercept) {
			startPos = 1;
		} else {
			startPos = 0;
		}
		meansXPD = crpr;
		nCases = meansXPD.getNCases();
		redundancy = redun.clone();
		// After negation, the indices that are not in the set are the ones counted as parameters
		// and swept in generateSweptR.
		redundancy.negate();
		nNonRedundantParam = redundancy.size() - redundancy.inSet();

		int xProdsSize = meansXPD.getXProds().getNRows();
		// The dependent variable sits in the last row and column.
		cYY = meansXPD.getXProds().getElem(xProdsSize - 1, xProdsSize - 1);

		nMinusPStar = nCases - nNonRedundantParam;

		computeR();
		if (rMatrix != null) {
			generateSweptR();

		}
		int rMatrixSize = sweptR.getNRows();
		// residual proportion of the dependent variable after sweeping
		rYY = sweptR.getElem(rMatrixSize - 1, rMatrixSize - 1);
		// A value below tolerance, including a negative one from round-off, is set to 0 so that
		// R^2 never goes above 1.
		if (rYY < tolerance) {
			rYY = 0;
		}

		computeANOVA();
	}

	/**
	 * @return R^2
	 */

	public double getRSquare() {
		// For example, rYY 0.25 gives R^2 0.75.
		rSquare = 1 - rYY;
		return rSquare;
	}

	/**
	 * @return Adjusted R^2
	 */
	public double getAdjRSquare() {
		getRSquare();
		// When nMinusPStar is 0 or less, the earlier value is returned, which is NaN before any
		// success.
		if (nMinusPStar > 0) {
			if (isUseIntercept) {
				// For example, n=20, p*=3 and rYY=0.25 give 0.75 - 0.25*2/17, about 0.7206.
				adjRSquare = rSquare - rYY * (nNonRedundantParam - 1)
						/ nMinusPStar;
			} else {
				adjRSquare = rSquare - rYY * nNonRedundantParam / nMinusPStar;
			}
		}

		return adjRSquare;
	}

	/**
	 * Initializes R.
	 */
	public void computeR() {

		SymMatrix matrix = meansXPD.getXProds();

		// Get the size of the data.
		int sizeSweep = matrix.getNRows();

		// Leave out the intercept row, if any
		sizeSweep -= startPos;

		// R leaves out the intercept. For example, a 4x4 matrix with an intercept gives a 3x3 R
		// whose row 0 is matrix row 1.
		rMatrix = new DenseSymMatrix(sizeSweep);
		rMatrix.clear();

		// Initialize R.
		for (int i = startPos; i < sizeSweep + startPos; i++) {

			double sii = matrix.getElem(i, i);

			// Only the lower triangle is filled, because the matrix is symmetric.
			for (int j = startPos; j <= i; j++) {

				double sjj = matrix.getElem(j, j);

				// The diagonal element of the rotation matrix corresponding
				// to
				// the sweep point of this portion of the sscp matrix is zero,
				// so
				// set the correlations to zero.
				if (sii <= sysTolerance || sjj <= sysTolerance) {
					// A diagonal at or below sysTolerance would make the square root divide badly, so
					// the correlation is zeroed.
					rMatrix.setElem(i - startPos, j - startPos, 0.0);
				} else {
					double sij = matrix.getElem(i, j);
					double rij = sij / Math.sqrt(sii * sjj);
					rMatrix.setElem(i - startPos, j - startPos, rij);
				}
			}
		}
		bitSweep = new CCBitSet(sizeSweep);
	}

	void generateSweptR() {
		sweptR = new DenseSymMatrix(rMatrix);
		CCBitSet bitSet = new CCBitSet();
		List<Integer> indx = new ArrayList<Integer>();
		if (isUseIntercept) {
			for (int i = 1; i < redundancy.size(); i++) {
				if (!redundancy.isIn(i)) {
					// R has no intercept row, so parameter index i maps to row i-1, and the
					// intercept at index 0 is skipped.
					indx.add(i - 1);
				}
			}
		} else {
			for (int i = 0; i < redundancy.size(); i++) {
				if (!redundancy.isIn(i)) {
					indx.add(i);
				}
			}
		}
		sweptR.sweepOnSelected(ACUtils.toArray(indx), tolerance, bitSet, false,
				null);
	}

	/**
	 * gets info for the whole model.
	 */
	boolean computeANOVA() {
		boolean status = true;
		double sst = Double.NaN;
		double sstDf = Double.NaN;
		double sse = Double.NaN; 
		double ssr = Double.NaN; 
		double regms = Double.NaN; 
		double resms = Double.NaN;
		double fs = Double.NaN; 
		double fSigF = Double.NaN; 

		/*
		 * Degrees of Freedom
		 */
		double df1 = Double.NaN;
		double df2 = Double.NaN;

		// Collect the overall anova stats
		// sst df
		if (isUseIntercept) {
			sst = cYY;
			sstDf = nCases - 1;
			df2 = nNonRedundantParam - 1;
		} else {
			sst = cYY;
			sstDf = nCases;
			df2 = nNonRedundantParam;
		}

		if (rYY < tolerance) {
			rYY = 0.0;
		}
		sse = sst * rYY;
		// df1 is the residual df (n - p*). df2 is the model df, and it is the numerator df in the
		// F test.
		df1 = nMinusPStar;

		ssr = (1 - rYY) * cYY;
		if (df2 > 0.)
			regms = ssr / df2;

		// This is true for any nonzero df1 and false for NaN, so resms stays NaN when there is no
		// residual df.
		if (df1 > 0. || df1 < 0.) {
			resms = sse / df1;
		}

		if (Math.abs(sse * df2) >= tolerance) {
			// F = (R^2/df2)/(rYY/df1). For example, rYY 0.25, df2 2 and df1 17 give 25.5.
			fs = (1 - rYY) * df1 / (rYY * df2);
			fSigF = 1.0 - DistributionFunctions.cdfF(fs, df2, df1);
		} else {
			// When the fit is perfect and df2 is nonzero, fs and fSigF stay NaN.
			if (Math.abs(df2) < tolerance) {
				fs = 0.0;
				fSigF = 1.0;
			}
		}
		// Of the ANOVA values, only resms is kept on the object.
		this.resms = resms;

		return status;
	}

	public double getResms() {
		return resms;
	}
}
