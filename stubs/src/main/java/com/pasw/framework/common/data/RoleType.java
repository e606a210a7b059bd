// Stand-in for the desktop client's extension API (com.pasw): role of a field.
package com.pasw.framework.common.data;

public enum RoleType {
    input, target, both, none, partition, split, frequency, recordId
}
