// Stands in for the analytic-components library's fitted time-series model (outside code): the
// model of one target series, which fits and forecasts that series again from its values.
package com.qualara.ac.tsc.forecast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.ac.tsc.model.CompStatus;
import com.qualara.ac.tsc.model.TSDataSeries;
import com.qualara.ac.tsc.model.TSDataSeriesArray;
import com.qualara.ac.tsc.model.TSSpan;

public abstract class TSFModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String target;

    /** Codes of the warnings met while building (messages of com.qualara.ac.tsc.i18n.Messages). */
    private final List<String> warnings = new ArrayList<String>();

    protected TSFModel(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    /** What the exporters write: the method, the estimates the model forecasts with, and its fit. */
    public abstract OutputStats getOutputStats();

    /**
     * Fits and forecasts y. buildSpan is where in y the model was built; scoreSpan gives the
     * points to fit (from its start over its length) and how many to forecast after them. The
     * series written hold scoreSpan's end plus its forecast length points, NaN where nothing is
     * asked. The intervals (when asked) are the lower and upper bounds at ciLevel.
     */
    public abstract void Forecast(TSDataSeries y, TSSpan buildSpan, TSSpan scoreSpan, boolean outFit,
            boolean outForecast, boolean outCI, boolean outResidual, TSDataSeries forecasts,
            TSDataSeriesArray intervals, TSDataSeries residuals, double ciLevel, CompStatus status);

    /**
     * As above, with the intervals asked for the fit and the forecast apart, and the series of
     * conditional variances. A model without a variance process writes none.
     */
    public void Forecast(TSDataSeries y, TSSpan buildSpan, TSSpan scoreSpan, boolean outFit, boolean outFitCI,
            boolean outForecast, boolean outForecastCI, boolean outResidual, TSDataSeries forecasts,
            TSDataSeriesArray intervals, TSDataSeries residuals, TSDataSeries variances, double ciLevel,
            CompStatus status) {
        Forecast(y, buildSpan, scoreSpan, outFit, outForecast, outFitCI || outForecastCI, outResidual, forecasts,
                intervals, residuals, ciLevel, status);
    }

    /** A model's estimates (each a list of numbers) and fit statistics, in a fixed order. */
    public static class OutputStats implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String target;
        private final String method;
        private final Map<String, double[]> estimates = new LinkedHashMap<String, double[]>();
        private final Map<String, Double> fitStatistics = new LinkedHashMap<String, Double>();

        public OutputStats(String target, String method) {
            this.target = target;
            this.method = method;
        }

        public String getTarget() {
            return target;
        }

        public String getMethod() {
            return method;
        }

        public Map<String, double[]> getEstimates() {
            return estimates;
        }

        public Map<String, Double> getFitStatistics() {
            return fitStatistics;
        }
    }
}
