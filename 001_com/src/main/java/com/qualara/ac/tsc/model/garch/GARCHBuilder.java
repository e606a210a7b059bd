package com.qualara.ac.tsc.model.garch;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.qualara.ac.accode.ACException;
import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.i18n.Messages;

/**
 * Builds an ARMA(p,q) + GARCH model of a series by Gaussian maximum likelihood (conditional on
 * the first p points). Each iteration steps along A^-1 g, g the gradient of the log-likelihood
 * and A the outer product of the per-point scores (BHHH) or the negative Hessian (Newton, when
 * it is positive definite), halving the step until the log-likelihood rises (a step outside the
 * parameter space is halved without counting); a Newton step that does not raise it gives way to
 * the BHHH step. Hybrid takes BHHH steps for the first settings.usingInfoMatrixNum iterations;
 * ASM keeps the variance coefficients on their bounds. The build stops when a chosen criterion
 * is met (change of the parameters or of the log-likelihood, or g'A^-1g for the Hessian
 * criterion; absolute or relative), at the maximum number of iterations, or when no step raises
 * the log-likelihood; then the criteria are met when the smallest step tried meets them.
 * Parameters: constant, ar (p), ma (q), omega, alpha (garch_q), beta (garch_p); omega > 0, alpha
 * and beta >= 0 with their sum below 1.
 */
public class GARCHBuilder {

	private static final int MAX_AUTO_ORDER = 2;

	public static TSFModel build(String name, double[] y, GARCHSettings settings) {
		GARCHTSFModel best = null;
		for (int p = Math.max(settings.arP, 0); p <= (settings.arP < 0 ? MAX_AUTO_ORDER : settings.arP); p++) {
			for (int q = Math.max(settings.maQ, 0); q <= (settings.maQ < 0 ? MAX_AUTO_ORDER : settings.maQ); q++) {
				GARCHTSFModel model = new GARCHBuilder(y, settings, p, q).fit(name);
				if (best == null || bic(model) < bic(best)) {
					best = model;
				}
			}
		}
		return best;
	}

	private static double bic(TSFModel model) {
		return model.getOutputStats().getFitStatistics().get("BIC");
	}

	private final double[] y;
	private final GARCHSettings settings;
	private final int p;
	private final int q;
	private final int gp;
	private final int gq;
	private final double backcast;

	private GARCHBuilder(double[] y, GARCHSettings settings, int p, int q) {
		this.y = y;
		this.settings = settings;
		this.p = p;
		this.q = q;
		this.gp = settings.garchP;
		this.gq = settings.garchQ;
		double[] moments = moments(y);
		this.backcast = moments[1];
	}

	/** The mean and variance of the values of y. */
	private static double[] moments(double[] y) {
		double sum = 0;
		double sumSq = 0;
		int n = 0;
		for (double v : y) {
			if (!Double.isNaN(v)) {
				sum += v;
				sumSq += v * v;
				n++;
			}
		}
		double mean = n == 0 ? 0 : sum / n;
		return new double[] { mean, n == 0 ? 0 : Math.max(sumSq / n - mean * mean, 0) };
	}

	private GARCHTSFModel fit(String name) {
		int k = 2 + p + q + gp + gq;
		int points = 0;
		for (int t = p; t < y.length; t++) {
			points += Double.isNaN(y[t]) ? 0 : 1;
		}
		if (points <= k || backcast <= 0 || gp < 0 || gq < 0) {
			throw new ACException(Messages.NO_ENOUGH_TIME_POINTS);
		}
		double[] theta = new double[k];
		theta[0] = moments(y)[0];
		double share = (gq > 0 ? 0.1 : 0) + (gp > 0 ? 0.8 : 0);
		theta[1 + p + q] = backcast * (1 - share);
		for (int i = 0; i < gq; i++) {
			theta[2 + p + q + i] = 0.1 / gq;
		}
		for (int j = 0; j < gp; j++) {
			theta[2 + p + q + gq + j] = 0.8 / gp;
		}

		int maxIterations = settings.maxIterationNum < 0 ? 100 : settings.maxIterationNum;
		double ll = total(theta);
		boolean converged = false;
		int iteration = 0;
		Map<String, Double> history = new LinkedHashMap<String, Double>();
		while (iteration < maxIterations) {
			iteration++;
			double[][] scores = scores(theta);
			double[] g = new double[k];
			double[][] outer = new double[k][k];
			for (double[] s : scores) {
				for (int i = 0; i < k; i++) {
					g[i] += s[i];
					for (int j = 0; j < k; j++) {
						outer[i][j] += s[i] * s[j];
					}
				}
			}
			GARCHSettings.OptimizationType type = settings.optimizationType;
			boolean newton = type == GARCHSettings.OptimizationType.Newton
					|| type == GARCHSettings.OptimizationType.ASM
					|| (type == GARCHSettings.OptimizationType.Hybrid && iteration > settings.usingInfoMatrixNum);
			double[][] a = outer;
			if (newton) {
				double[][] negHessian = negativeHessian(theta);
				if (positiveDefinite(negHessian)) {
					a = negHessian;
				}
			}
			double[] d = solve(a, g, settings.singularityTolerance);
			if (d == null) {
				break;
			}
			if (settings.hessian && relative(dot(g, d), ll, settings.abs4Hessian) < settings.tolerance4Hessian) {
				converged = true;
				break;
			}
			double[] next = halvedStep(theta, d, ll);
			if (!(total(next) > ll) && a != outer) {
				// the Newton step does not raise the log-likelihood: take the BHHH step instead
				double[] bhhh = solve(outer, g, settings.singularityTolerance);
				next = bhhh == null ? next : halvedStep(theta, bhhh, ll);
			}
			double nextLL = total(next);
			double change = 0;
			for (int i = 0; i < k; i++) {
				change = Math.max(change, relative(next[i] - theta[i], theta[i], settings.abs4Param));
			}
			double llChange = relative(nextLL - ll, ll, settings.abs4LogLikelihood);
			boolean rises = nextLL > ll;
			if (rises) {
				theta = next;
				ll = nextLL;
				if (settings.outputIteration && iteration % Math.max(settings.iterationHistory, 1) == 0) {
					history.put("LogLikelihood at iteration " + iteration, ll);
				}
			}
			if ((settings.parameter && change < settings.tolerance4Param)
					|| (settings.logLikelihood && llChange < settings.tolerance4LogLikelihood)) {
				converged = true;
				break;
			}
			if (!rises) {
				break;
			}
		}

		GARCHModelStats stats = new GARCHModelStats();
		GARCHModelStats.ArmaPart arma = new GARCHModelStats.ArmaPart(p, q, theta[0]);
		arma.setAR(Arrays.copyOfRange(theta, 1, 1 + p));
		arma.setCoefficients(Arrays.copyOfRange(theta, 1 + p, 1 + p + q));
		GARCHModelStats.GarchPart garch = new GARCHModelStats.GarchPart(gp, gq, theta[1 + p + q]);
		garch.setCoeff4ResidualSqr(Arrays.copyOfRange(theta, 2 + p + q, 2 + p + q + gq));
		garch.setCoeff4Var(Arrays.copyOfRange(theta, 2 + p + q + gq, k));
		double[] mean = new double[y.length];
		double[] e = new double[y.length];
		double[] h = new double[y.length];
		GARCHTSFModel.filter(y, y.length, 0, arma.getConstant(), arma.getAR(), arma.getCoefficients(),
				garch.getConstant(), garch.getCoeff4ResidualSqr(), garch.getCoeff4Var(), backcast, mean, e, h);
		arma.setResiduals(e);
		garch.setResiduals4ResidualSqr(e);
		garch.setPastVariances(h);
		stats.setArmaPart(arma);
		stats.setGarchPartt(garch);

		GARCHTSFModel model = new GARCHTSFModel(name, stats, backcast);
		model.getOutputStats().getFitStatistics().put("LogLikelihood", ll);
		model.getOutputStats().getFitStatistics().put("AIC", -2 * ll + 2 * k);
		model.getOutputStats().getFitStatistics().put("BIC", -2 * ll + k * Math.log(points));
		model.getOutputStats().getFitStatistics().put("Iterations", (double) iteration);
		model.getOutputStats().getFitStatistics().putAll(history);
		if (!converged) {
			model.getWarnings().add(Messages.NOT_CONVERGED.getCode());
		}
		return model;
	}

	/**
	 * theta + step d for the first step of 1, 1/2, ... (settings.maxStephalving halvings) that raises
	 * the log-likelihood above ll; the smallest step when none does.
	 */
	private double[] halvedStep(double[] theta, double[] d, double ll) {
		double step = 1;
		double[] candidate = null;
		for (int halving = 0; halving <= settings.maxStephalving && step > 0; step /= 2) {
			candidate = new double[theta.length];
			for (int i = 0; i < theta.length; i++) {
				candidate[i] = theta[i] + step * d[i];
			}
			if (settings.optimizationType == GARCHSettings.OptimizationType.ASM) {
				onBounds(candidate);
			}
			double candidateLL = total(candidate);
			if (candidateLL > ll) {
				break;
			}
			if (candidateLL > Double.NEGATIVE_INFINITY) {
				halving++;
			}
		}
		return candidate;
	}

	private static double relative(double change, double base, boolean absolute) {
		return absolute ? Math.abs(change) : Math.abs(change) / Math.max(Math.abs(base), 1e-10);
	}

	private static double dot(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++) {
			s += a[i] * b[i];
		}
		return s;
	}

	private void onBounds(double[] theta) {
		theta[1 + p + q] = Math.max(theta[1 + p + q], 1e-8 * backcast);
		for (int i = 2 + p + q; i < theta.length; i++) {
			theta[i] = Math.max(theta[i], 0);
		}
	}

	/** Each point's log-likelihood (NaN where it has none); null outside the parameter space. */
	private double[] perPoint(double[] theta) {
		double sum = 0;
		for (int i = 2 + p + q; i < theta.length; i++) {
			if (theta[i] < 0) {
				return null;
			}
			sum += theta[i];
		}
		if (theta[1 + p + q] <= 0 || sum >= 1) {
			return null;
		}
		int n = y.length;
		return GARCHTSFModel.filter(y, n, 0, theta[0], Arrays.copyOfRange(theta, 1, 1 + p),
				Arrays.copyOfRange(theta, 1 + p, 1 + p + q), theta[1 + p + q],
				Arrays.copyOfRange(theta, 2 + p + q, 2 + p + q + gq), Arrays.copyOfRange(theta, 2 + p + q + gq,
						theta.length), backcast, new double[n], new double[n], new double[n]);
	}

	private double total(double[] theta) {
		double[] ll = perPoint(theta);
		if (ll == null) {
			return Double.NEGATIVE_INFINITY;
		}
		double sum = 0;
		for (double v : ll) {
			sum += Double.isNaN(v) ? 0 : v;
		}
		return Double.isNaN(sum) ? Double.NEGATIVE_INFINITY : sum;
	}

	/** The per-point derivatives of the log-likelihood (central differences, one-sided at a bound). */
	private double[][] scores(double[] theta) {
		double[] base = perPoint(theta);
		double[][] scores = new double[base.length][theta.length];
		for (int i = 0; i < theta.length; i++) {
			double step = 1e-5 * Math.max(Math.abs(theta[i]), 1e-2);
			double[] plus = theta.clone();
			plus[i] += step;
			double[] minus = theta.clone();
			minus[i] -= step;
			double[] up = perPoint(plus);
			double[] down = perPoint(minus);
			double width = (up == null ? 0 : step) + (down == null ? 0 : step);
			for (int t = 0; t < base.length && width > 0; t++) {
				if (!Double.isNaN(base[t])) {
					scores[t][i] = ((up == null ? base : up)[t] - (down == null ? base : down)[t]) / width;
				}
			}
		}
		return scores;
	}

	private double[] gradient(double[] theta) {
		double[] g = new double[theta.length];
		for (double[] s : scores(theta)) {
			for (int i = 0; i < g.length; i++) {
				g[i] += s[i];
			}
		}
		return g;
	}

	/** Minus the Hessian of the log-likelihood, from differences of the gradient; null at a bound. */
	private double[][] negativeHessian(double[] theta) {
		int k = theta.length;
		double[][] h = new double[k][k];
		for (int j = 0; j < k; j++) {
			double step = 1e-4 * Math.max(Math.abs(theta[j]), 1e-2);
			double[] plus = theta.clone();
			plus[j] += step;
			double[] minus = theta.clone();
			minus[j] -= step;
			if (perPoint(plus) == null || perPoint(minus) == null) {
				return null;
			}
			double[] gp = gradient(plus);
			double[] gm = gradient(minus);
			for (int i = 0; i < k; i++) {
				h[i][j] = -(gp[i] - gm[i]) / (2 * step);
			}
		}
		for (int i = 0; i < k; i++) {
			for (int j = 0; j < i; j++) {
				h[i][j] = h[j][i] = (h[i][j] + h[j][i]) / 2;
			}
		}
		return h;
	}

	private static boolean positiveDefinite(double[][] a) {
		if (a == null) {
			return false;
		}
		int k = a.length;
		double[][] l = new double[k][k];
		for (int i = 0; i < k; i++) {
			for (int j = 0; j <= i; j++) {
				double s = a[i][j];
				for (int m = 0; m < j; m++) {
					s -= l[i][m] * l[j][m];
				}
				if (i == j) {
					if (s <= 0) {
						return false;
					}
					l[i][i] = Math.sqrt(s);
				} else {
					l[i][j] = s / l[j][j];
				}
			}
		}
		return true;
	}

	/** x with a x = b (Gaussian elimination); null when a pivot is below tolerance times the largest. */
	private static double[] solve(double[][] a, double[] b, double tolerance) {
		int k = b.length;
		double[][] m = new double[k][];
		double scale = 0;
		for (int i = 0; i < k; i++) {
			m[i] = Arrays.copyOf(a[i], k + 1);
			m[i][k] = b[i];
			for (int j = 0; j < k; j++) {
				scale = Math.max(scale, Math.abs(a[i][j]));
			}
		}
		for (int c = 0; c < k; c++) {
			int pivot = c;
			for (int r = c + 1; r < k; r++) {
				if (Math.abs(m[r][c]) > Math.abs(m[pivot][c])) {
					pivot = r;
				}
			}
			if (Math.abs(m[pivot][c]) <= tolerance * Math.max(scale, 1e-300)) {
				return null;
			}
			double[] swap = m[c];
			m[c] = m[pivot];
			m[pivot] = swap;
			for (int r = 0; r < k; r++) {
				if (r != c) {
					double f = m[r][c] / m[c][c];
					for (int j = c; j <= k; j++) {
						m[r][j] -= f * m[c][j];
					}
				}
			}
		}
		double[] x = new double[k];
		for (int i = 0; i < k; i++) {
			x[i] = m[i][k] / m[i][i];
		}
		return x;
	}
}
