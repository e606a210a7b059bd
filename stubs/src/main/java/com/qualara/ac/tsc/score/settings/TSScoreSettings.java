// Stands in for the analytic-components library's time-series score settings (outside code): which
// series and which outputs (fit, forecast, intervals, residuals, variances) a score writes.
package com.qualara.ac.tsc.score.settings;

import java.util.ArrayList;
import java.util.List;

import com.qualara.ac.actimeseries.meta.FieldID;

public class TSScoreSettings {

    private String metricField;
    private List<String> metricValueList = new ArrayList<String>();
    private boolean outputInputData;
    private boolean outUsedData;
    private boolean forecast;
    private boolean forecastInterval;
    private boolean fit;
    private boolean fitInterval;
    private boolean fitResidual;
    private String valueField;
    private int forecastSpan;
    private List<FieldID> allTargetList = new ArrayList<FieldID>();
    private boolean dataEncoded;
    private String intervalType;
    private boolean outputVolatility;
    private int lastTargetValidPos;
    private int numOfTimePoints;

    public String getMetricField() {
        return metricField;
    }

    public void setMetricField(String metricField) {
        this.metricField = metricField;
    }

    public List<String> getMetricValueList() {
        return metricValueList;
    }

    public void setMetricValueList(List<String> metricValueList) {
        this.metricValueList = metricValueList;
    }

    public void setOutputInputData(boolean outputInputData) {
        this.outputInputData = outputInputData;
    }

    public void setOutUsedData(boolean outUsedData) {
        this.outUsedData = outUsedData;
    }

    public boolean isForecast() {
        return forecast;
    }

    public void setForecast(boolean forecast) {
        this.forecast = forecast;
    }

    public boolean isForecastInterval() {
        return forecastInterval;
    }

    public void setForecastInterval(boolean forecastInterval) {
        this.forecastInterval = forecastInterval;
    }

    public boolean isFit() {
        return fit;
    }

    public void setFit(boolean fit) {
        this.fit = fit;
    }

    public boolean isFitInterval() {
        return fitInterval;
    }

    public void setFitInterval(boolean fitInterval) {
        this.fitInterval = fitInterval;
    }

    public boolean isFitResidual() {
        return fitResidual;
    }

    public void setFitResidual(boolean fitResidual) {
        this.fitResidual = fitResidual;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    public int getForecastSpan() {
        return forecastSpan;
    }

    public void setForecastSpan(int forecastSpan) {
        this.forecastSpan = forecastSpan;
    }

    public List<FieldID> getAllTargetList() {
        return allTargetList;
    }

    public void setAllTargetList(List<FieldID> allTargetList) {
        this.allTargetList = allTargetList;
    }

    public boolean isDataEncoded() {
        return dataEncoded;
    }

    public void setDataEncoded(boolean dataEncoded) {
        this.dataEncoded = dataEncoded;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    public boolean isOutputVolatility() {
        return outputVolatility;
    }

    public void setOutputVolatility(boolean outputVolatility) {
        this.outputVolatility = outputVolatility;
    }

    public int getLastTargetValidPos() {
        return lastTargetValidPos;
    }

    public void setLastTargetValidPos(int lastTargetValidPos) {
        this.lastTargetValidPos = lastTargetValidPos;
    }

    public int getNumOfTimePoints() {
        return numOfTimePoints;
    }

    public void setNumOfTimePoints(int numOfTimePoints) {
        this.numOfTimePoints = numOfTimePoints;
    }
}
