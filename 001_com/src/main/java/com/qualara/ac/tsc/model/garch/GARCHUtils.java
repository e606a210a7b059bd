/*
 * Rebuilds a GARCHTSFModel from the stored estimates map, read either from a path or from a
 * stream; both routes end in load. The ARMA and GARCH orders come from the lengths of the stored
 * coefficient arrays, so the map must hold constant, ar, ma, omega, alpha, beta and backcast.
 */
package com.qualara.ac.tsc.model.garch;

import java.io.InputStream;
import java.util.Map;

import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.forecast.TSFModel.OutputStats;
import com.qualara.ac.tsc.output.PMMLExporter;

/**
 * Loads a GARCH model again from the PMML its exporter wrote.
 */
public class GARCHUtils {

	public static TSFModel loadTSFModel(String path) {
		return load(PMMLExporter.readStats(path));
	}

	public static TSFModel loadTSFModel(InputStream in) {
		return load(PMMLExporter.readStats(in));
	}

	private static TSFModel load(OutputStats output) {
		Map<String, double[]> e = output.getEstimates();
		GARCHModelStats.ArmaPart arma = new GARCHModelStats.ArmaPart(e.get("ar").length, e.get("ma").length,
				e.get("constant")[0]);
		arma.setAR(e.get("ar"));
		arma.setCoefficients(e.get("ma"));
		// GarchPart takes the count of beta terms first and then the count of alpha terms, the
		// same order in which GARCHBuilder passes garch_p and garch_q.
		GARCHModelStats.GarchPart garch = new GARCHModelStats.GarchPart(e.get("beta").length, e.get("alpha").length,
				e.get("omega")[0]);
		garch.setCoeff4ResidualSqr(e.get("alpha"));
		garch.setCoeff4Var(e.get("beta"));
		GARCHModelStats stats = new GARCHModelStats();
		stats.setArmaPart(arma);
		stats.setGarchPartt(garch);
		return new GARCHTSFModel(output.getTarget(), stats, e.get("backcast")[0]);
	}
}
