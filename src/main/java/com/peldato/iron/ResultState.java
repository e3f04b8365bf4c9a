/*
 * The two outcome flags a response carries; toString and getFlag both return the flag text.
 */
package com.peldato.iron;

public enum ResultState {
	
	OK("OK"),
	ERROR("ERROR");
	
	private String flag;
	
	private ResultState(String flag) {
		this.flag = flag;
	}
	
	public String toString() {
		return this.flag;
	}
	
	public String getFlag() {
		return this.flag;
	}

}
