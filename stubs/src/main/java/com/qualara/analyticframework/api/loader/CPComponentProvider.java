// Stands in for the analytic framework's loader (outside code): finds directors and components on the classpath.
package com.qualara.analyticframework.api.loader;

import java.util.HashMap;
import java.util.Map;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.standin.AssociationRuleDirector;
import com.qualara.analyticframework.standin.BinFieldsComponent;
import com.qualara.analyticframework.standin.Component;
import com.qualara.analyticframework.standin.DescriptivesDirector;
import com.qualara.analyticframework.standin.EventPatternDirector;
import com.qualara.analyticframework.standin.CrossComponent;
import com.qualara.analyticframework.standin.GenericDirector;
import com.qualara.analyticframework.standin.JoinByLocationDirector;
import com.qualara.analyticframework.standin.LocationClusterDirector;
import com.qualara.analyticframework.standin.NearestLocationComponent;
import com.qualara.analyticframework.standin.NearestLocationDirector;
import com.qualara.analyticframework.standin.PMMLMergeComponent;
import com.qualara.analyticframework.standin.PassThroughComponent;
import com.qualara.analyticframework.standin.PredictorImportanceDirector;
import com.qualara.analyticframework.standin.ReEncodeFieldComponent;
import com.qualara.analyticframework.standin.ReverseSeriesPreparationDirector;
import com.qualara.analyticframework.standin.RulesFilteringComponent;
import com.qualara.analyticframework.standin.ScoringComponent;
import com.qualara.analyticframework.standin.UpdateDatasetSummariesComponent;
import com.qualara.analyticframework.standin.SamplingComponent;
import com.qualara.analyticframework.standin.SamplingDirector;
import com.qualara.analyticframework.standin.SdcDirector;
import com.qualara.analyticframework.standin.SeriesForecastComponent;
import com.qualara.analyticframework.standin.SeriesExplorationDirector;
import com.qualara.analyticframework.standin.SeriesPreparationDirector;
import com.qualara.analyticframework.standin.SumsComponent;
import com.qualara.analyticframework.standin.TemporalCausalDirector;
import com.qualara.analyticframework.standin.TimeSeriesDirector;
import com.qualara.analyticframework.standin.TwoStepDirector;
import com.qualara.analyticframework.standin.TrendDirector;
import com.qualara.analyticframework.standin.TrendScoreDirector;

/**
 * The engine stand-in's registry, keyed "module:component". A director id without an entry gets
 * the generic director; a stream component without an entry passes its data and containers through.
 */
public class CPComponentProvider implements ComponentProvider {

    private static final Map<String, Director> DIRECTORS = new HashMap<String, Director>();
    private static final Map<String, Component> COMPONENTS = new HashMap<String, Component>();

    static {
        COMPONENTS.put("scoring:scoring", new ScoringComponent());
        COMPONENTS.put("pmmlmerger:pmmlmerger", new PMMLMergeComponent());
        COMPONENTS.put("rulesfiltering:rulesfiltering", new RulesFilteringComponent());
        COMPONENTS.put("updateDatasetSummaries:updateDatasetSummaries", new UpdateDatasetSummariesComponent());
        COMPONENTS.put("ref:ref_", new ReEncodeFieldComponent());
        COMPONENTS.put("binFields:binAssignment", new BinFieldsComponent(false));
        COMPONENTS.put("hexBinFields:hexBinFields", new BinFieldsComponent(true));
        DIRECTORS.put("predictorimportance:predictorimportance", new PredictorImportanceDirector());
        COMPONENTS.put("samplingComponent:samplingModel", new SamplingComponent());
        COMPONENTS.put("samplingComponent:sequentialSampling", new SamplingComponent());
        DIRECTORS.put("descriptives:descriptives", new DescriptivesDirector());
        DIRECTORS.put("sdc:sdc", new SdcDirector());
        DIRECTORS.put("tsdp:tsdp", new SeriesPreparationDirector());
        DIRECTORS.put("rtsdp:rtsdp", new ReverseSeriesPreparationDirector());
        DIRECTORS.put("tse:tse", new SeriesExplorationDirector());
        for (String module : new String[] { "countAndSample", "complexSampling", "mrsampling" }) {
            DIRECTORS.put(module + ":director", new SamplingDirector(module));
        }
        COMPONENTS.put("standin:partialSums", new SumsComponent(false));
        COMPONENTS.put("standin:sums", new SumsComponent(true));
        COMPONENTS.put("standin:cross", new CrossComponent());
        DIRECTORS.put("cluster:twostep", new TwoStepDirector());
        // survival models predict the survival time named by endField
        for (String id : new String[] { "npdf", "pdf", "prm" }) {
            DIRECTORS.put("lta:" + id, new GenericDirector("lta", id, "endField"));
        }
        DIRECTORS.put("stemdp:regular", new JoinByLocationDirector());
        DIRECTORS.put("stemdp:dp", new NearestLocationDirector());
        COMPONENTS.put("stemdp:match", new NearestLocationComponent());
        DIRECTORS.put("star:star", new AssociationRuleDirector());
        DIRECTORS.put("stc:stc", new LocationClusterDirector());
        for (String module : new String[] { "ppm", "stp" }) {
            DIRECTORS.put(module + ":" + module, new TrendDirector(module));
            DIRECTORS.put(module + ":score", new TrendScoreDirector(module));
        }
        // time-series forecasting: one task per series
        COMPONENTS.put("standin:forecast", new SeriesForecastComponent());
        for (String id : new String[] { "es", "arima", "expert", "reestimate", "score" }) {
            DIRECTORS.put("tsc:" + id, new TimeSeriesDirector(id));
        }
        for (String id : new String[] { "tcm", "score", "ar", "od", "summary" }) {
            DIRECTORS.put("tcm:" + id, new TemporalCausalDirector(id));
        }
        DIRECTORS.put("ebtspe:ebtspe", new EventPatternDirector());
    }

    @Override
    public Director getDirector(String moduleId, String directorId) {
        Director director = DIRECTORS.get(moduleId + ":" + directorId);
        return director != null ? director : new GenericDirector(moduleId, directorId);
    }

    /** The stream component registered for moduleId:componentId, or the pass-through one. */
    public static Component getComponent(String moduleId, String componentId) {
        Component component = COMPONENTS.get(moduleId + ":" + componentId);
        return component != null ? component : new PassThroughComponent();
    }
}
