// Stand-in for the desktop client's extension API (com.pasw): a server module of an extension with its messages.
package com.pasw.core.extension.manager;

import com.pasw.framework.common.core.ResourceProvider;
import com.pasw.framework.common.session.Session;

import java.util.Properties;

public class ModuleDescriptor {
    private final String moduleId;
    private final Properties messages;

    public ModuleDescriptor(String moduleId, Properties messages) {
        this.moduleId = moduleId;
        this.messages = messages;
    }

    public String getModuleId() {
        return moduleId;
    }

    public ResourceProvider newResourceProvider(Session session) {
        return new ResourceProvider() {
            public String getString(String key) {
                return messages.getProperty(key);
            }
        };
    }
}
