// Stand-in for the desktop client's extension API (com.pasw): kind of a positional valid value.
package com.pasw.framework.common.data;

public enum ValidValueType {
    flagFalse, flagTrue, partitionTraining, partitionTesting, partitionValidation
}
