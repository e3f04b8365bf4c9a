/*
 * Keeps every reverse session in one lazily created process-wide instance backed by a HashSet.
 * createSession builds a session from a random 20-letter id and a random sequence number, and add
 * rejects null id or sequence and duplicate ids, so each cached id is unique. Lookups scan the set
 * by id, by id plus both numbers, or by state. checkTimeouts moves sessions that have been silent
 * too long to Timeout and then Invalid, and killInvalidAndDisconnectedSessions removes Invalid and
 * Disconnected sessions; calling them in that order purges sessions silent past twice the timeout.
 */
package com.peldato.communication.gateway.reverse;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.SessionIdAlreadyExistsException;
import com.peldato.communication.gateway.reverse.protocol.Message;
import com.peldato.communication.gateway.reverse.protocol.SessionNotFoundException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*******************************************************************************
 * The ReverseSessionCache manages the sessions and
 * the session matching, session creation, sequence number generation, etc.
 *
 ******************************************************************************/
public class ReverseSessionCache {

	private static ReverseSessionCache instance = null;
	/**
	 * Creates the instance on first call and returns the same one afterwards; there is no
	 * synchronization around the null check.
	 */
	public static ReverseSessionCache getInstance() {
		if(instance == null)
			instance = new ReverseSessionCache();
		
		return instance;
	}
	private ReverseSessionCache() {}
	
	/**
	 * Cached sessions are assumed to have a non-null sessionId and sequenceNumber, as add
	 * enforces; the lookups below call equals on those fields.
	 */
	Set<ReverseSession> sessions = new HashSet<ReverseSession>();

	/**
	 * Returns null if any argument is null or no cached session matches on all three values; the
	 * id list built during the scan does not affect the result.
	 */
	public ReverseSession getSession(String sessionId, Long sequenceNumber, Long acknowledgementSequenceNumber) {
		if(sessionId == null || sequenceNumber == null || acknowledgementSequenceNumber == null) 
			return null;

		String inspectedSessionIds = "";
		for (ReverseSession session : sessions) {
			if(session.sessionId.equals(sessionId)
			&& session.sequenceNumber.equals(sequenceNumber) 
			&& acknowledgementSequenceNumber.equals(session.acknowledgementSequenceNumber)) {
				return session;
			}
			inspectedSessionIds += session.sessionId + ", "; 
		}
		if(inspectedSessionIds.length() > 2)
			inspectedSessionIds = inspectedSessionIds.substring(0, inspectedSessionIds.length() - 3);

		return null;
	}
	
	/**
	 * Because add refuses duplicate ids, at most one session can match, so returning the first hit
	 * is enough.
	 */
	public ReverseSession getSessionBySessionId(String sessionId) {
		if(sessionId == null) {
			return null;
		}

		for (ReverseSession session : sessions) {
			if(session.sessionId.equals(sessionId)) {
				return session;
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list; it is empty when no session is in the given state, and adding to or
	 * removing from it leaves the cache unchanged.
	 */
	public List<ReverseSession> getSessions(ReverseSession.ReverseSessionState state) {
		List<ReverseSession> sessionsInState = new ArrayList<ReverseSession>();
		for(ReverseSession session : sessions) {
			if(session.state == state) {
				sessionsInState.add(session);
			}
		}
		return sessionsInState;
	}
	

	/**
	 * Matches by ReverseSession.equals, so a different object with identical id, state, numbers
	 * and lastSeen also counts as contained.
	 */
	public boolean contains(ReverseSession session) {
		if(session == null) {
			return false;
		}

		for(ReverseSession s : sessions) {
			if(s.equals(session)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null session fails on the field access with NullPointerException; a null
	 * acknowledgementSequenceNumber is accepted.
	 */
	public void add(ReverseSession session) throws SessionIdAlreadyExistsException {
		
		if(session.sessionId == null || session.sequenceNumber == null) {
			throw new NullPointerException();
		}
		
		ReverseSession s = this.getSessionBySessionId(session.sessionId);
		if(s != null) {
			throw new SessionIdAlreadyExistsException();
		}

		sessions.add(session);	
	}
	
	/**
	 * Matches are gathered first and removed in a second loop, because removing from the HashSet
	 * while iterating over it would throw ConcurrentModificationException.
	 */
	public void removeSessionBySessionId(String sessionId) {
		System.out.println("removeSessionBySessionId");
		List<ReverseSession> foundSessions = new ArrayList<>();
		for(ReverseSession session : sessions) {
			System.out.println(session.sessionId);
			if(session.sessionId.equals(sessionId)) {
				System.out.println("FOUND");
				foundSessions.add(session);
			}
		}
		for(ReverseSession session : foundSessions) {
			System.out.println(session.sessionId);
			if(session.sessionId.equals(sessionId)) {
				System.out.println("Will remove " + session.sessionId);
				sessions.remove(session);
			}
		}
	}
	
	/**
	 * A null sessionId yields false, since String.equals(null) is false.
	 */
	public boolean sessionWithIdExists(String sessionId) {
		for(ReverseSession session : sessions) { 
			if(session.sessionId.equals(sessionId)) {
				return true;
			}
		}
		return false;
	}
	
	/*******************************************************************************
	 * ReverseSessionCache.debug() creates a fancy string that contains the session variables 
	 * of all session that are in the ReverseSessionCache.
	 *******************************************************************************/
	public String debug() {
		String s = "/------------------------------------------- ReverseSessionCache debug begin -------------------------------------------\\" + "\n";
		
		for(ReverseSession session : sessions) {
			s+= session.sessionId + "\t" +session.lastSeen + "\t"+ session.sequenceNumber + "\t" + session.acknowledgementSequenceNumber + "\t" + session.state.toString() + "\n";
		}
		
		s+= "\\-------------------------------------------- ReverseSessionCache debug end --------------------------------------------/" + "\n";
		return s;
	}
	
	/**
	 * Copies only the two numbers onto the cached session with the same id; the state of
	 * updatedSession is not applied.
	 */
	public void update(ReverseSession updatedSession) throws NullPointerException, SessionNotFoundException {
		if(updatedSession == null) {
			throw new NullPointerException();
		}

		this.update(updatedSession.sessionId, updatedSession.sequenceNumber, updatedSession.acknowledgementSequenceNumber);
	}
	
	/**
	 * All three arguments must be non-null, and the id must already be cached or
	 * SessionNotFoundException is thrown.
	 */
	public void update(String sessionId, Long sequenceNumber, Long acknowledgementSequenceNumber) throws NullPointerException, SessionNotFoundException {
		if(sessionId == null || sequenceNumber == null || acknowledgementSequenceNumber == null) {
			throw new NullPointerException();
		}
		ReverseSession session = this.getSessionBySessionId(sessionId);
		if(session == null) {
			throw new SessionNotFoundException();
		}
		
		session.sequenceNumber = sequenceNumber;
		session.acknowledgementSequenceNumber = acknowledgementSequenceNumber;
	}
	
	/**
	 * newSessionId has already checked that the id is free, so add's duplicate check normally
	 * passes; the initial acknowledgement number may be null.
	 */
	public ReverseSession createSession(ReverseSession.ReverseSessionState state, Long initialIncomingAcknowledgementSequenceNumber) throws CommunicationGatewayException {
		ReverseSession newSession = new ReverseSession(state, this.newSessionId(), this.newSequenceNumber(), initialIncomingAcknowledgementSequenceNumber);
		this.add(newSession);
		return newSession;
	}
	
	/**
	 * Gives up after 10 candidates that all collide with cached ids, throwing
	 * CommunicationGatewayException instead of looping forever.
	 */
	protected String newSessionId() throws CommunicationGatewayException {
		int maximumNumberOfAttempts = 10;
		String newSessionId = null;
		for(int i=0; i < maximumNumberOfAttempts; i++) {
			newSessionId = this.generateSessionId();
			if(! this.sessionWithIdExists(newSessionId))
				return newSessionId;
		}
		throw new CommunicationGatewayException("Maximum number of attempts for generating a uniqueSessionId reached.");
	}
	
	/**
	 * Draws 20 characters uniformly from 26 lowercase letters, so there are 26^20 possible ids.
	 */
	protected String generateSessionId() {
		char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 20; i++) {
		    sb.append(chars[random.nextInt(chars.length)]);
		}
		return sb.toString();
	}
	
	/**
	 * Any long value can come out, including negative numbers and values close to Long.MAX_VALUE.
	 */
	protected Long newSequenceNumber() {
		return new SecureRandom().nextLong();
	}
	
	/**
	 * Only checks that both arguments are non-null, throwing NullPointerException otherwise;
	 * neither the session nor the cache is changed.
	 */
	public void updateBeforeSending(ReverseSession session, Message message) throws NullPointerException {
		if(session == null || message == null)
			throw new NullPointerException();
	}
	
	Date lastInvalidationDate = new Date();
	/**
	 * Two tiers with timeout T: a session silent for longer than 2T that is not already Invalid
	 * becomes Invalid; otherwise one silent for longer than T that is neither Timeout nor Invalid
	 * becomes Timeout. For T = 5000, a ReadyForRequest session last seen 7000 ms ago becomes
	 * Timeout and one seen 12000 ms ago becomes Invalid. Sessions with no lastSeen are never
	 * changed. The logged seconds use integer division.
	 */
	public void checkTimeouts(int timeoutInMilliseconds) {
		
		for(ReverseSession session : sessions) {
			if(!session.haveSeenPeerSince(timeoutInMilliseconds * 2) && session.state != ReverseSession.ReverseSessionState.Invalid) {
				System.out.println("Connector of session " + session.sessionId + " has not answered at least since " + ((timeoutInMilliseconds*2)/1000) + " seconds. Session will be invalidated.");
				System.out.println("SessionState is not Timeout. Expected SessionState was Timeout. Have missed to mark that session as Timeout. Session will be invalidated.");
				session.state = ReverseSession.ReverseSessionState.Invalid;
				// Skips the second check so that a session just made Invalid is not then set to
				// Timeout.
				continue;
			}
			if(session.haveSeenPeerSince(timeoutInMilliseconds)
			|| session.state == ReverseSession.ReverseSessionState.Timeout
			|| session.state == ReverseSession.ReverseSessionState.Invalid) {
				continue;
			}
			System.out.println("Connector of session " + session.sessionId + " has not answered at least since " + (timeoutInMilliseconds/1000) + " seconds. Session will be marked as timeout.");
			session.state = ReverseSession.ReverseSessionState.Timeout;
		}
	}
	
	/**
	 * Timeout sessions are kept; removal is done from a separate list to avoid
	 * ConcurrentModificationException on the set being iterated.
	 */
	public void killInvalidAndDisconnectedSessions() {
		List<ReverseSession> sessionsToKill = new ArrayList<>();
		for(ReverseSession session : sessions) {
			if(session.state == ReverseSession.ReverseSessionState.Disconnected
					|| session.state == ReverseSession.ReverseSessionState.Invalid) {
				sessionsToKill.add(session);
			}
		}
		
		for(ReverseSession session : sessionsToKill) {
			System.out.println("Number of sessions: " + sessions.size());
			System.out.println("Session " + session.sessionId +" killed.");
			sessions.remove(session);
			System.out.println("Number of sessions: " + sessions.size());
		}
	}
}
