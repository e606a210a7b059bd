/*
 * Base holder for one variable's output: a field name and cluster id array set through setters,
 * plus the variable list and settings fixed at construction.
 */
package com.qualara.ac.cme.output;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.cme.settings.Settings;

public class OneVarGroupAndProfileStats {
	private String filedName;
	private int[] clusterId;
	private Settings settings;
	private VarList varList;

	/**
	 * filedName and clusterId remain null until their setters run.
	 */
	public OneVarGroupAndProfileStats(VarList varList, Settings settings) {
		this.varList = varList;
		this.settings = settings;
	}

	public void collectOutputJob() {
	}
	
	public String getFiledName() {
		return filedName;
	}

	public int[] getClusterId() {
		return clusterId;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public void setClusterId(int[] clusterId) {
		this.clusterId = clusterId;
	}
}
