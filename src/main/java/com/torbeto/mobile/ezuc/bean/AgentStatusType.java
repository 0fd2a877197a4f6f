/*
 * Eight agent status values, each carrying a string code equal to its constant name, with getValue
 * mapping a code back to the constant.
 */
package com.torbeto.mobile.ezuc.bean;

public enum AgentStatusType {
	OFFLINE("OFFLINE"),LOGOUT("LOGOUT"), LOGIN("LOGIN"), READY("READY"),RING("RING"), BUSY("BUSY"), AUX("AUX"),ACW("ACW");
	
	private String code;

	private AgentStatusType(String code) {
		this.code = code;
	}

	public String getCode(){	
		return code;
	}
	
	/**
	 * Linear scan in declaration order using case-sensitive equals, so "ready" or a null code
	 * finds nothing and returns null.
	 */
	public static AgentStatusType getValue(String code){
		for(AgentStatusType agentState : AgentStatusType.values()){
			if(agentState.getCode().equals(code))
				return agentState;		
		}
		
		return null;
	}
}
