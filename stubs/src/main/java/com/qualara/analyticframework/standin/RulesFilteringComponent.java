// Stands in for the analytic engine (outside code): the rulesfiltering:rulesfiltering stream component, which filters association rules.
package com.qualara.analyticframework.standin;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.directorapi.ContainersResult;

/**
 * Keeps the association rules of the input PMML whose confidence, support and lift lie within the
 * bounds of each criterion switched on (isBasedOnConfidence with minConfidence/maxConfidence, and so
 * on); gives the filtered PMML, and a StatXML of the rule counts when newStatXML is on.
 */
public class RulesFilteringComponent implements Component {

    private static final String[][] CRITERIA = { { "isBasedOnConfidence", "Confidence", "confidence" },
            { "isBasedOnRuleSupport", "RuleSupport", "support" }, { "isBasedOnLift", "Lift", "lift" } };

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        List<String[]> models = StandIn.entries(containers, GenericDirector.PMML_MIME_TYPE);
        if (models.isEmpty()) {
            throw new IllegalArgumentException("No PMML rules to filter");
        }
        Document pmml = StandIn.parse(models.get(0)[1]);
        NodeList rules = pmml.getElementsByTagNameNS("*", "AssociationRule");
        int total = rules.getLength();
        for (int i = total - 1; i >= 0; i--) {
            Element rule = (Element) rules.item(i);
            if (!kept(rule, parameters)) {
                rule.getParentNode().removeChild(rule);
            }
        }
        int kept = pmml.getElementsByTagNameNS("*", "AssociationRule").getLength();
        NodeList found = pmml.getElementsByTagNameNS("*", "AssociationModel");
        if (found.getLength() > 0) {
            ((Element) found.item(0)).setAttribute("numberOfRules", Integer.toString(kept));
        }
        ContainerChannel out = StandIn.channel("model", GenericDirector.PMML_MIME_TYPE, "PMML.xml",
                StandIn.print(pmml));
        if (StandIn.bool(parameters, "newStatXML")) {
            String stat = "<StatXML><RulesFiltering rules=\"" + total + "\" kept=\"" + kept + "\"/></StatXML>";
            out = new ContainersResult(id, Arrays.asList(
                    out.getContainerIterator().next(), StandIn.channel("statistics", GenericDirector.STAT_MIME_TYPE,
                            "StatXML.xml", stat).getContainerIterator().next())).asContainerChannel();
        }
        return new ExecutionOutput(id, data.isEmpty() ? null : data, out);
    }

    private static boolean kept(Element rule, Parameters parameters) {
        for (String[] c : CRITERIA) {
            if (StandIn.bool(parameters, c[0])) {
                double v = Double.parseDouble(rule.getAttribute(c[2]));
                Double min = StandIn.real(parameters, "min" + c[1]);
                Double max = StandIn.real(parameters, "max" + c[1]);
                if ((min != null && v < min) || (max != null && v > max)) {
                    return false;
                }
            }
        }
        return true;
    }
}
