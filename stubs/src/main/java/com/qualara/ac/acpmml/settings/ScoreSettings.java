// Stands in for the analytic-components library (outside code): the settings a model is scored with.
package com.qualara.ac.acpmml.settings;

public class ScoreSettings {
}
