package com.ibm.spss.aedata.util;

/**
 * A UserOperation instance represent an action on the UI, it can be executed and
 * be undone the execution. The execution and the undo operation sequence looks like:
 * <pre>
 *  +------------------------------------------------------------+
 *  |           o       o       o       o       o       o        |
 *  |           |   |   |   |   |   |   |   |   |   |   |        |
 *  |  time ---------------------------------------------------> |
 *  |           e1      e2      e3      u3      u2      u1       |
 *  +------------------------------------------------------------+
 * </pre>
 * A better implementation is a single class which extends UserOperation to encapsulate an
 * action with its parameter, but it is not easy to achieve for application codes. 
 */
@Copyright()
public interface UserOperation {
    /**
     * Called on the first run and again on every redo after an undo, so it must work from the
     * undone state.
     */
    public void execute();

    /**
     * Called only after execute, in reverse order of execution.
     */
    public void undo();
}
