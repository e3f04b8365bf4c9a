/*
 * Flag names stored in Message.controlFlags and matched there by string equality.
 */
package com.peldato.communication.gateway.reverse.protocol;

public class ControlFlag {

	public final static String Synchronize = "Synchronize";
	public final static String Finish = "Finish";
	public final static String Reset = "Reset";
	public static final String Keep = "Keep";
}
