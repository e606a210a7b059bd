package com.ibm.spss.aedata.ui.peer;

import com.ibm.spss.aedata.util.Copyright;

/**
 * UI Peer for execute extension object.
 */
@Copyright
public class ExecuteUIPeer extends AEDataUIPeer {

}
