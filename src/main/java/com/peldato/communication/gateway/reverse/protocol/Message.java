/*
 * Holds the state shared by both message kinds: session id, sequence and acknowledgement numbers,
 * and a set of control flag strings. Factories fill the public fields directly. The flag helpers
 * go through getControlFlags, and acknowledges and isAcknowledgedBy compare numbers between a
 * message and its peer.
 */
package com.peldato.communication.gateway.reverse.protocol;

import com.peldato.communication.gateway.reverse.ReverseSession;

import java.util.HashSet;
import java.util.Set;

public abstract class Message {

	public String sessionId;	
	public Long sequenceNumber;
	public Long acknowledgementSequenceNumber;
	
	/**
	 * The field is public and can be set to null; the flag methods read it through
	 * getControlFlags, which recreates it.
	 */
	public Set<String> controlFlags = new HashSet<String>();

	protected Message() {
		sessionId = null;
		sequenceNumber = null;
		acknowledgementSequenceNumber = null;
	}

	public Set<String> getControlFlags() {
		if (controlFlags == null) {
			controlFlags = new HashSet<String>();
		}
		
		return controlFlags;
	}
	
	/**
	 * Replaces the whole set; called with no arguments, it leaves no flags.
	 */
	public void setControlFlags(String... newControlFlags) {
		getControlFlags().clear();
		for (String flag : newControlFlags) {
			getControlFlags().add(flag);			
		}
	}
	
	public void addControlFlag(String newControlFlag) {
		getControlFlags().add(newControlFlag);			
	}	
	
	public void removeControlFlag(String controlFlag) {
		getControlFlags().remove(controlFlag);			
	}	
	
	public void removeControlFlags() {
		getControlFlags().clear();		
	}	
	
	public void clearControlFlags() {
		getControlFlags().clear();		
	}	
	
	/**
	 * True when any flag at all is set.
	 */
	public boolean isControlFlagSet() {
		
		if (getControlFlags().size() != 0) {
			return true;
		}
		
		return false;
	}


	public boolean isControlFlagSet(String pFlag) {
		
		return getControlFlags().contains(pFlag);
	}


	/**
	 * With no arguments this returns false, while isNoneOfControlFlagsSet and
	 * isEveryOfControlFlagSet return true.
	 */
	public boolean isOneOfControlFlagsSet(String ... pFlags) {

		for (String flag : pFlags) {
			if( isControlFlagSet(flag)) {
				return true;
			}
		}
		
		return false;
	}	


	public boolean isNoneOfControlFlagsSet(String ... pFlags) {

		for (String flag : pFlags) {
			if( isControlFlagSet(flag)) {
				return false;
			}
		}
		
		return true;
	}	
	
	
	public boolean isEveryOfControlFlagSet(String ... pFlags) {

		for (String flag : pFlags) {
			if( !isControlFlagSet(flag)) {
				return false;
			}
		}
		
		return true;
	}	
	
	
	
	public boolean isKeep() {
		return isControlFlagSet(ControlFlag.Keep);
	}

	public boolean isSynchronize() {
		return isControlFlagSet(ControlFlag.Synchronize);
	}	
	
	public boolean isValidSynchronize() {
		// Matches the shape startSynchronize produces: the flag is set, a sequence is given, and
		// there is no session or acknowledgement yet.
		return isSynchronize() &&  this.sessionId == null && this.sequenceNumber != null && this.acknowledgementSequenceNumber == null;
	}

	public boolean isFinish() {
		return isControlFlagSet(ControlFlag.Finish);
	}	
	
	public boolean isReset() {
		return isControlFlagSet(ControlFlag.Reset);
	}	

	public boolean isAcknowledgement() {
		return acknowledgementSequenceNumber != null;
	}	
	
	/**
	 * Overwrites all three session ids, nulls included.
	 */
	public void updateSession(ReverseSession pSession) {
		pSession.sessionId  = this.sessionId;
		pSession.sequenceNumber = this.sequenceNumber;
		pSession.acknowledgementSequenceNumber = this.acknowledgementSequenceNumber;
	}
	
	public boolean allIdsSet() {
		return sessionId != null && sequenceNumber != null && acknowledgementSequenceNumber != null;

	}
	
	public String debug() {
		String s = "ControlFlags:";
		for (String flag : getControlFlags()) {
			s += flag + ",";
		}
		// Drops the trailing comma after the last flag.
		s = s.substring(0,  s.length() - 1);

		s += "sessionId: " + sessionId + "\n";
		s += "sequenceNumber: " + sequenceNumber + "\n";
		s += "acknowledgementNumber: " + acknowledgementSequenceNumber + "\n";
		
	
		if (controlFlags.size() > 0) {

			s += "ControlFlags: ";

			for (String elem : controlFlags) {
				s += elem + ", ";
			}

			s = s.substring(0,  s.length() - 1);
		}

		return s;

	}

	
	public boolean acknowledges(Message m) {
		
		// True when this message answers m: same session, and we acknowledge its sequence plus
		// one, so m.seq 5 needs our ack 6. Null ids here throw NullPointerException.
		return this.sessionId.equals(m.sessionId)  && this.acknowledgementSequenceNumber.equals(m.sequenceNumber + 1L);
		
	}	
	
	public boolean isAcknowledgedBy(Message m) {

		// The same check from the sender's side: m's ack 6 matches our seq 5.
		return this.sessionId.equals(m.sessionId)  && this.sequenceNumber.equals(m.acknowledgementSequenceNumber - 1L);
		
	}	
	
	
}
