/*
 * Holds one reverse session's handshake state, session id, sequence and acknowledgement numbers,
 * last-seen time and last sent message. ReverseSessionCache stores these objects, writes their
 * public fields directly, and uses haveSeenPeerSince to move sessions to Timeout or Invalid.
 * equals compares session fields, and compareTo orders by sessionId.
 */
package com.peldato.communication.gateway.reverse;

import com.peldato.communication.gateway.reverse.protocol.Message;
import com.peldato.iron.reverse.ReverseRequest;

import java.util.Date;
import java.util.Objects;

/*******************************************************************************
 * The ReverseSession class keeps the current handshake state, sequence and acknowledgement sequence numbers.
 * The sessionId uniquely identifies the session. 
 *
 ******************************************************************************/
public class ReverseSession implements Comparable<ReverseSession> {
	/**
	 * A new session starts as Disconnected, a state that
	 * ReverseSessionCache.killInvalidAndDisconnectedSessions removes unless it is changed first.
	 */
	public ReverseSessionState state  = ReverseSessionState.Disconnected;
	
	public String sessionId = null;
	public Long sequenceNumber = null;
	public Long acknowledgementSequenceNumber = null;
	/**
	 * Stays null until peerHasBeenSeenNow is called; while null, haveSeenPeerSince always reports
	 * the peer as seen.
	 */
	public Date lastSeen = null;
	
	public ReverseRequest unrepliedReverseRequest = null;
	public Message lastSentMessage = null;
	
	public ReverseSession() {}
	
	public ReverseSession(ReverseSessionState state, String sessionId,  Long sequenceNumber, Long acknowledgementSequenceNumber) {
		this.state = state;
		this.sessionId = sessionId;
		this.sequenceNumber = sequenceNumber;
		this.acknowledgementSequenceNumber = acknowledgementSequenceNumber;
	}
	
	public ReverseSession(ReverseSessionState state, Message incomingMessage) {
		this(state, incomingMessage.sessionId, incomingMessage.sequenceNumber, incomingMessage.acknowledgementSequenceNumber);
	}


	public enum ReverseSessionState {
		 Disconnected,
		 SynchronizeSent,
		 SynchronizeReceived,
	     SynchronizeAcknowledgementSent,
		 SynchronizeAcknowledgeReceived,
		 ReadyForRequest,
		 ResetReceived,
		 ResetSent, 		 
		 RequestSent,
		 RequestReceived, 
		 FinishSent,
		 FinishReceived,
		 FinishAcknowledgeSent,
		 FinishAcknowledgeReceived,
		 FinishAcknowledgeAcknowledgeSent,
		 FinishAcknowledgeAcknowledgeReceived,
		 Timeout,
		 KeepSent,
		 KeepReceived,
		 Invalid,
	}
	
	public Long increaseSequenceNumber() {
		return this.increaseSequenceNumber(1L);
	}
	
	/**
	 * Adds with plain long arithmetic, so a value near Long.MAX_VALUE wraps to negative; for
	 * example, 41 increased by 1 stores and returns 42. A null sequenceNumber is left null and
	 * null is returned.
	 */
	public Long increaseSequenceNumber(Long increaseBy) {
		if(sequenceNumber != null) {
			sequenceNumber = sequenceNumber + increaseBy;
			return sequenceNumber;
		}
		return null;
	}
	
	
	/**
	 * All three of session id, sequence number and acknowledgement number must match;
	 * Objects.equals makes two nulls count as equal.
	 */
	public boolean matchedIncomingMessage(Message incomingM) {
		if(Objects.equals(sessionId, incomingM.sessionId) && Objects.equals(sequenceNumber, incomingM.sequenceNumber)) {
			if(Objects.equals(acknowledgementSequenceNumber, incomingM.acknowledgementSequenceNumber)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The last sent message block is appended only when lastSentMessage is non-null.
	 */
	public String debug() {
		String s = "/--------- ReverseSession debug begin ---------\\\n";
				s+="sessionId: " + sessionId + "\n";
				s+="state: " + state + "\n";
				s+="sequenceNumber: " + sequenceNumber + "\n";
				s+="acknowledgementSequenceNumber: " + acknowledgementSequenceNumber + "\n";
				s+="last seen: " + lastSeen + "\n";
				if(lastSentMessage != null) {
					s+="/------- last sent message -------\\" + "\n";
					s+= lastSentMessage.debug() + "\n";
					s+="\\---------------------------------/" + "\n";
				}
				s+="\\---------- ReverseSession debug end ----------/";
		return s;	
	}
	
	public void peerHasBeenSeenNow() {
		lastSeen = new Date();
	}
	
	/**
	 * True when the last sighting is no older than the timeout, inclusive: lastSeen at 10000 ms
	 * with a timeout of 5000 gives true at now 15000 and false at 15001. A session never seen is
	 * treated as seen.
	 */
	public boolean haveSeenPeerSince(int timeoutInMilliseconds) {
		  if(lastSeen == null)
			  return true;
		  
		  Date now = new Date(); // current date
		  
		  if(now.getTime() <= lastSeen.getTime() + timeoutInMilliseconds) {
			  return true;
		  }
		  else {
			  return false;
		  }
	}
	
	/**
	 * Replaces state and both numbers together; lastSeen and the stored messages are left as they
	 * are.
	 */
	public void update(ReverseSessionState state, Long sequenceNumber, Long acknowledgementSequenceNumber) {
		this.state = state;
		this.sequenceNumber = sequenceNumber;
		this.acknowledgementSequenceNumber = acknowledgementSequenceNumber;
	}
	

	protected Long getInitialSequenceNumber() {
		return 1L;
	}
	
	/**
	 * Returns 0 for sessions that are equal in all compared fields, otherwise orders by sessionId;
	 * a null sessionId on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ReverseSession reverseSession) {
		if(this.equals(reverseSession)) {
			return 0;
		}
		return this.sessionId.compareTo(reverseSession.sessionId);
	}
	
	/**
	 * Compares sessionId, state, both numbers and lastSeen; unrepliedReverseRequest and
	 * lastSentMessage play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ReverseSession) {
			ReverseSession session = (ReverseSession) obj;
			if(Objects.equals(this.sessionId, session.sessionId)
			&& this.state == session.state
			&& Objects.equals(this.sequenceNumber, session.sequenceNumber) 
			&& Objects.equals(this.acknowledgementSequenceNumber, session.acknowledgementSequenceNumber)
			&& Objects.equals(this.lastSeen, session.lastSeen)) {
				return true;
			}			
		}
		return false;
	}
}
