/*
 * Two agent actions, each tied to a string code that getValue maps back to its constant.
 */
package com.torbeto.mobile.ezuc.bean;

public enum AgentAction {
	AUX("AUX"),READY("READY");
	
	private String code;

	private AgentAction(String code) {
		this.code = code;
	}

	public String getCode(){	
		return code;
	}
	
	/**
	 * Exact, case-sensitive match on the code; an unknown or null code returns null rather than
	 * throwing.
	 */
	public static AgentAction getValue(String code){
		for(AgentAction agentAction : AgentAction.values()){
			if(agentAction.getCode().equals(code))
				return agentAction;		
		}
		
		return null;
	}
}
