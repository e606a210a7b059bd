// Stand-in for the desktop client's extension API (com.pasw): string format of a field.
package com.pasw.framework.common.data.format;

public interface StringFieldFormat {
    boolean isHexRep();
}
