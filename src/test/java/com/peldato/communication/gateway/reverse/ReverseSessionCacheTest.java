/*
 * Unit tests on the singleton ReverseSessionCache: lookup by id with sequence and acknowledgement
 * numbers, update, refusal of unknown and duplicate ids, and the two-stage timeout followed by
 * removal. Since the cache is shared across the JVM, each test records the sessions it creates and
 * removes them afterwards.
 */
package com.peldato.communication.gateway.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldato.communication.gateway.SessionIdAlreadyExistsException;
import com.peldato.communication.gateway.reverse.ReverseSession.ReverseSessionState;
import com.peldato.communication.gateway.reverse.protocol.SessionNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

public class ReverseSessionCacheTest {

	/**
	 * The singleton may hold sessions from other tests, so the assertions filter for the sessions
	 * made here.
	 */
	private final ReverseSessionCache cache = ReverseSessionCache.getInstance();
	private final List<ReverseSession> added = new ArrayList<>();

	/**
	 * Runs after every test, so a failed assertion does not leave sessions behind.
	 */
	@After
	public void removeAdded() {
		for (ReverseSession session : added) {
			cache.removeSessionBySessionId(session.sessionId);
		}
	}

	private ReverseSession create() throws Exception {
		// The second argument is the expected acknowledgement number, the 2L that the lookups
		// below pass.
		ReverseSession session = cache.createSession(ReverseSessionState.ReadyForRequest, 2L);
		added.add(session);
		return session;
	}

	@Test
	public void sessionsAreFoundByIdAndNumbers() throws Exception {
		ReverseSession session = create();
		assertEquals(20, session.sessionId.length());
		assertSame(session, cache.getSession(session.sessionId, session.sequenceNumber, 2L));
		// A wrong acknowledgement number or a null sequence number finds nothing, even with the
		// right id.
		assertNull(cache.getSession(session.sessionId, session.sequenceNumber, 3L));
		assertNull(cache.getSession(session.sessionId, null, 2L));

		Long initialSequenceNumber = session.sequenceNumber;
		// update replaces both numbers, so the old sequence number no longer matches and the new
		// pair does.
		cache.update(session.sessionId, 7L, 8L);
		assertNull(cache.getSession(session.sessionId, initialSequenceNumber, 2L));
		assertSame(session, cache.getSession(session.sessionId, 7L, 8L));
		assertSame(session, cache.getSessionBySessionId(session.sessionId));
		// not seen yet, so lastSeen is still null
		assertTrue(cache.contains(session));

		ReverseSession unacknowledged = cache.createSession(ReverseSessionState.ReadyForRequest, null);
		added.add(unacknowledged);
		// A session created with a null acknowledgement number is never matched by a lookup with
		// numbers.
		assertNull(cache.getSession(unacknowledged.sessionId, unacknowledged.sequenceNumber, 2L));
	}

	@Test
	public void unknownAndDuplicateIdsAreRefused() throws Exception {
		ReverseSession session = create();
		try {
			cache.update("unknown", 1L, 2L);
			fail("unknown id updated");
		} catch (SessionNotFoundException expected) {
		}
		try {
			// Adding a second session with an existing id throws, and the count below shows the
			// cache still holds one.
			cache.add(new ReverseSession(ReverseSessionState.ReadyForRequest, session.sessionId, 1L, 2L));
			fail("second session with the same id");
		} catch (SessionIdAlreadyExistsException expected) {
		}
		assertEquals(1, cache.sessions.stream().filter(s -> s.sessionId.equals(session.sessionId)).count());
	}

	@Test
	public void everyStaleSessionTimesOutAndInvalidOnesAreKilled() throws Exception {
		ReverseSession a = create();
		ReverseSession b = create();
		// the fresh session comes first, so a check that stops at it misses the stale one
		List<ReverseSession> order = cache.sessions.stream().filter(s -> s == a || s == b).collect(Collectors.toList());
		ReverseSession fresh = order.get(0);
		ReverseSession stale = order.get(1);
		int timeout = 10000;
		fresh.peerHasBeenSeenNow();
		// Last seen 11000 ms ago with a timeout of 10000, so this session is just past the first
		// stage.
		stale.lastSeen = new Date(System.currentTimeMillis() - timeout - 1000);

		cache.checkTimeouts(timeout);
		assertEquals(ReverseSessionState.ReadyForRequest, fresh.state);
		assertEquals(ReverseSessionState.Timeout, stale.state);

		// 21000 ms exceeds twice the timeout, so the Timeout session becomes Invalid.
		stale.lastSeen = new Date(System.currentTimeMillis() - 2 * timeout - 1000);
		cache.checkTimeouts(timeout);
		assertEquals(ReverseSessionState.Invalid, stale.state);

		// Removes Invalid sessions and leaves the fresh one in place.
		cache.killInvalidAndDisconnectedSessions();
		assertNull(cache.getSessionBySessionId(stale.sessionId));
		assertSame(fresh, cache.getSessionBySessionId(fresh.sessionId));
	}
}
