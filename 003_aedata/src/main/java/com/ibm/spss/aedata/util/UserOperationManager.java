package com.ibm.spss.aedata.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A UserOperationManager instance holds the UserOperation instances.
 * 
 * @see UserOperation
 */
@Copyright()
public class UserOperationManager<UserOperationType extends UserOperation> {

    private List<UserOperationType> history = new ArrayList<UserOperationType>();
    /**
     * Index of the last executed operation; -1 means nothing to undo. Entries above it can be
     * redone.
     */
    private int now = -1;

    /**
     * Redo a undone operation, re-execute a UserOperation which is undone
     * before.
     */
    public void forword() {
        if (now + 1 < history.size()) {
            now++;
            history.get(now).execute();
        }
    }

    /**
     * Drops the redo entries. Example: with 5 entries and now = 2, entries 4 and 3 are removed,
     * leaving 3.
     */
    private void removeFuture() {
        int n = history.size();
        for (int i = now + 1; i < n; i++) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Execute a UserOperation instance.
     * 
     * @param operation
     *            the operation to execute and record
     */
    public void execute(UserOperationType operation) {
        removeFuture();
        history.add(operation);
        // The new entry now sits at now + 1, so forword executes it and advances now.
        forword();
    }

    /**
     * Undo the last first operation which is not undone by yet.
     */
    public void back() {
        if (now >= 0) {
            history.get(now).undo();
            now--;
        }
    }
}
