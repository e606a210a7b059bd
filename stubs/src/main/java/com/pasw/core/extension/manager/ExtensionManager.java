// Stand-in for the desktop client's extension API (com.pasw): registry of the modules of the loaded extensions.
package com.pasw.core.extension.manager;

import java.util.HashMap;
import java.util.Map;

public class ExtensionManager {
    private final Map<String, ModuleDescriptor> modules = new HashMap<String, ModuleDescriptor>();

    public void addModuleDescriptor(ModuleDescriptor module) {
        modules.put(module.getModuleId(), module);
    }

    public ModuleDescriptor getModuleDescriptor(String moduleId) {
        return modules.get(moduleId);
    }
}
