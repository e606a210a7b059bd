package com.qualara.ac.tsc.model.garch;

import java.util.Arrays;

import org.apache.commons.math3.distribution.NormalDistribution;

import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.model.CompStatus;
import com.qualara.ac.tsc.model.TSDataSeries;
import com.qualara.ac.tsc.model.TSDataSeriesArray;
import com.qualara.ac.tsc.model.TSSpan;

/**
 * A fitted ARMA(p,q) mean with a GARCH variance, for one series:
 * y[t] = c + sum ar[i] y[t-i] + sum ma[j] e[t-j] + e[t], e[t] ~ N(0, h[t]),
 * h[t] = omega + sum alpha[i] e[t-i]^2 + sum beta[j] h[t-j].
 * Before the series starts the residuals are 0 and the squared residuals and variances are the
 * backcast (the variance of the series the model was built on); the first p points are given.
 */
public class GARCHTSFModel extends TSFModel {

	private static final long serialVersionUID = 1L;

	private final GARCHModelStats stats;
	private final double backcast;
	private final OutputStats output;

	GARCHTSFModel(String target, GARCHModelStats stats, double backcast) {
		super(target);
		this.stats = stats;
		this.backcast = backcast;
		output = new OutputStats(target, "GARCH");
		GARCHModelStats.ArmaPart arma = stats.getArmaPart();
		GARCHModelStats.GarchPart garch = stats.getGarchPart();
		output.getEstimates().put("constant", new double[] { arma.getConstant() });
		output.getEstimates().put("ar", arma.getAR());
		output.getEstimates().put("ma", arma.getCoefficients());
		output.getEstimates().put("omega", new double[] { garch.getConstant() });
		output.getEstimates().put("alpha", garch.getCoeff4ResidualSqr());
		output.getEstimates().put("beta", garch.getCoeff4Var());
		output.getEstimates().put("backcast", new double[] { backcast });
	}

	@Override
	public OutputStats getOutputStats() {
		return output;
	}

	/**
	 * Runs the recursions over the first n points of y and forecasts horizon points after them,
	 * filling the one-step predictions (NaN for the first p points), residuals and variances (n +
	 * horizon each). A point without a value, and a forecast point, takes its prediction, a
	 * residual of 0 and, as its squared residual, its variance. Gives each point's Gaussian
	 * log-likelihood (NaN where it has none).
	 */
	static double[] filter(double[] y, int n, int horizon, double c, double[] ar, double[] ma, double omega,
			double[] alpha, double[] beta, double backcast, double[] mean, double[] e, double[] h) {
		int total = n + horizon;
		double[] values = new double[total];
		boolean[] known = new boolean[total];
		double[] ll = new double[n];
		Arrays.fill(ll, Double.NaN);
		for (int t = 0; t < total; t++) {
			boolean observed = t < n && t < y.length && !Double.isNaN(y[t]);
			if (t < ar.length) {
				mean[t] = Double.NaN;
				values[t] = observed ? y[t] : c;
				e[t] = 0;
				h[t] = backcast;
				continue;
			}
			double m = c;
			for (int i = 0; i < ar.length; i++) {
				m += ar[i] * values[t - 1 - i];
			}
			for (int j = 0; j < ma.length; j++) {
				m += t - 1 - j >= 0 ? ma[j] * e[t - 1 - j] : 0;
			}
			double v = omega;
			for (int i = 0; i < alpha.length; i++) {
				int s = t - 1 - i;
				v += alpha[i] * (s < 0 ? backcast : (known[s] ? e[s] * e[s] : h[s]));
			}
			for (int j = 0; j < beta.length; j++) {
				v += beta[j] * (t - 1 - j >= 0 ? h[t - 1 - j] : backcast);
			}
			mean[t] = m;
			h[t] = v;
			if (observed) {
				values[t] = y[t];
				known[t] = true;
				e[t] = y[t] - m;
				ll[t] = -0.5 * (Math.log(2 * Math.PI) + Math.log(v) + e[t] * e[t] / v);
			} else {
				values[t] = m;
				e[t] = 0;
			}
		}
		return ll;
	}

	@Override
	public void Forecast(TSDataSeries y, TSSpan buildSpan, TSSpan scoreSpan, boolean outFit, boolean outForecast,
			boolean outCI, boolean outResidual, TSDataSeries forecasts, TSDataSeriesArray intervals,
			TSDataSeries residuals, double ciLevel, CompStatus status) {
		Forecast(y, buildSpan, scoreSpan, outFit, outCI, outForecast, outCI, outResidual, forecasts, intervals,
				residuals, new TSDataSeries(), ciLevel, status);
	}

	@Override
	public void Forecast(TSDataSeries y, TSSpan buildSpan, TSSpan scoreSpan, boolean outFit, boolean outFitCI,
			boolean outForecast, boolean outForecastCI, boolean outResidual, TSDataSeries forecasts,
			TSDataSeriesArray intervals, TSDataSeries residuals, TSDataSeries variances, double ciLevel,
			CompStatus status) {
		GARCHModelStats.ArmaPart arma = stats.getArmaPart();
		GARCHModelStats.GarchPart garch = stats.getGarchPart();
		double[] values = y.get();
		int n = scoreSpan.getEnd();
		int horizon = scoreSpan.getForecastLength();
		int total = n + horizon;
		double[] mean = new double[total];
		double[] e = new double[total];
		double[] h = new double[total];
		filter(values, n, horizon, arma.getConstant(), arma.getAR(), arma.getCoefficients(), garch.getConstant(),
				garch.getCoeff4ResidualSqr(), garch.getCoeff4Var(), backcast, mean, e, h);
		double[] psi = psiWeights(arma.getAR(), arma.getCoefficients(), horizon);
		double z = new NormalDistribution().inverseCumulativeProbability(0.5 + ciLevel / 2);
		double[] point = nan(total);
		double[] res = nan(total);
		double[] var = nan(total);
		double[] lower = nan(total);
		double[] upper = nan(total);
		for (int t = Math.max(0, scoreSpan.getStart()); t < total; t++) {
			var[t] = h[t];
			boolean fit = t < n;
			double errorVariance = h[t];
			if (!fit) {
				errorVariance = 0;
				for (int j = 0; j <= t - n; j++) {
					errorVariance += psi[j] * psi[j] * h[t - j];
				}
			}
			if (fit ? outFit : outForecast) {
				point[t] = mean[t];
			}
			if (fit ? outFitCI : outForecastCI) {
				lower[t] = mean[t] - z * Math.sqrt(errorVariance);
				upper[t] = mean[t] + z * Math.sqrt(errorVariance);
			}
			if (fit && outResidual && t < values.length && !Double.isNaN(values[t]) && !Double.isNaN(mean[t])) {
				res[t] = e[t];
			}
		}
		forecasts.set(point);
		residuals.set(res);
		variances.set(var);
		intervals.clear();
		if (outFitCI || outForecastCI) {
			intervals.add(new TSDataSeries(lower));
			intervals.add(new TSDataSeries(upper));
		}
	}

	/** The weights of the past shocks in the ARMA's moving-average form, psi[0] = 1. */
	private static double[] psiWeights(double[] ar, double[] ma, int horizon) {
		double[] psi = new double[horizon + 1];
		psi[0] = 1;
		for (int j = 1; j <= horizon; j++) {
			psi[j] = j <= ma.length ? ma[j - 1] : 0;
			for (int i = 1; i <= Math.min(j, ar.length); i++) {
				psi[j] += ar[i - 1] * psi[j - i];
			}
		}
		return psi;
	}

	private static double[] nan(int n) {
		double[] a = new double[n];
		Arrays.fill(a, Double.NaN);
		return a;
	}
}
