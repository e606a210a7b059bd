package com.qualara.ac.tsc.model.garch;

/**
 * Settings of a GARCH build: the ARMA orders of the mean (a negative order is chosen from 0 to 2
 * by BIC), the GARCH orders of the variance (garch_p lags of the variance, garch_q lags of the
 * squared residuals), the optimizer and its stopping rules.
 */
public class GARCHSettings {

	/** Newton uses the Hessian, BHHH the outer product of the scores, Hybrid BHHH first. */
	public enum OptimizationType {
		Newton, BHHH, Hybrid, ASM;

		public static OptimizationType fromString(String name) {
			for (OptimizationType t : values()) {
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			throw new IllegalArgumentException("unknown optimization type " + name);
		}
	}

	int arP = -1;
	int maQ = -1;
	int garchP = 1;
	int garchQ = 1;
	OptimizationType optimizationType = OptimizationType.Hybrid;
	/** -1 for the default of 100. */
	int maxIterationNum = -1;
	int usingInfoMatrixNum = 1;
	int maxStephalving = 5;
	int iterationHistory = 1;
	boolean outputIteration = false;
	double singularityTolerance = 1e-12;
	boolean parameter = true;
	boolean abs4Param = true;
	double tolerance4Param = 1e-6;
	boolean logLikelihood = false;
	boolean abs4LogLikelihood = true;
	double tolerance4LogLikelihood = 1e-6;
	boolean hessian = false;
	boolean abs4Hessian = true;
	double tolerance4Hessian = 1e-4;

	public void setAr_P(int p) {
		arP = p;
	}

	public void setMa_Q(int q) {
		maQ = q;
	}

	public void setGarch_p(int p) {
		garchP = p;
	}

	public void setGarch_q(int q) {
		garchQ = q;
	}

	public void setOptimizationType(OptimizationType type) {
		optimizationType = type;
	}

	public void setMaxIterationNum(int n) {
		maxIterationNum = n;
	}

	/** The number of first iterations of the Hybrid optimizer that use the outer product of the scores. */
	public void setUsingInfoMatrixNum(int n) {
		usingInfoMatrixNum = n;
	}

	public void setMaxStephalving(int n) {
		maxStephalving = n;
	}

	/** Every how many iterations the history records one. */
	public void setInterationHistory(int n) {
		iterationHistory = n;
	}

	public void setOutputIteration(boolean output) {
		outputIteration = output;
	}

	public void setSingularityTolerance(double tolerance) {
		singularityTolerance = tolerance;
	}

	public void setParameter(boolean use) {
		parameter = use;
	}

	public void setAbs4Param(boolean abs) {
		abs4Param = abs;
	}

	public void setTolerance4Param(double tolerance) {
		tolerance4Param = tolerance;
	}

	public void setLogLikelihood(boolean use) {
		logLikelihood = use;
	}

	public void setAbs4LogLikelihood(boolean abs) {
		abs4LogLikelihood = abs;
	}

	public void setTolerance4LogLikelihood(double tolerance) {
		tolerance4LogLikelihood = tolerance;
	}

	public void setHessian(boolean use) {
		hessian = use;
	}

	public void setAbs4Hessian(boolean abs) {
		abs4Hessian = abs;
	}

	public void setTolerance4Hessian(double tolerance) {
		tolerance4Hessian = tolerance;
	}
}
