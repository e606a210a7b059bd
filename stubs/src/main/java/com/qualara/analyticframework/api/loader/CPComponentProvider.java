// Stands in for the analytic framework's loader (outside code): finds directors and components on the classpath.
package com.qualara.analyticframework.api.loader;

import com.qualara.analyticframework.api.ComponentProvider;

public class CPComponentProvider implements ComponentProvider {
}
