/*
 * Tests the two message factories that build the connector's and the gateway's side of the reverse
 * protocol. The first test drives one whole exchange (synchronize, reverse request and answer,
 * keep, finish) and checks every answer against the numbering rule in assertAnswers. The second
 * test builds a valid start of an exchange and then hands each step a message from the wrong
 * stage, expecting InconsistentStateException, or a message whose content does not match,
 * expecting InconsistentDataException. Each test builds fresh messages from the two factory
 * fields.
 */
package com.peldato.communication.gateway.reverse.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.iron.reverse.ReverseRequest;
import com.peldato.iron.reverse.ReverseResponse;

import org.junit.Test;

public class MessageFactoryTest {

	private final ConnectorMessageFactory connector = new ConnectorMessageFactory();
	private final GatewayMessageFactory gateway = new GatewayMessageFactory();

	/** My sequence number is your acknowledgement number, my acknowledgement number is your sequence number plus one. */
	private static void assertAnswers(Message answer, Message to) {
		assertEquals(to.sessionId, answer.sessionId);
		assertEquals(to.acknowledgementSequenceNumber, answer.sequenceNumber);
		// The fields are boxed Long, so the incremented value is boxed again to compare as
		// objects; for example, a syncAck with sequence number 500 must be answered with
		// acknowledgement number 501.
		assertEquals(Long.valueOf(to.sequenceNumber + 1), answer.acknowledgementSequenceNumber);
		assertTrue(answer.acknowledges(to));
		assertTrue(to.isAcknowledgedBy(answer));
	}

	@Test
	public void wholeExchangeFollowsTheNumberingRule() throws Exception {
		ConnectorMessage sync = connector.startSynchronize();
		assertTrue(sync.isValidSynchronize());

		// The gateway takes its first sequence number, 500, from the caller. An acknowledgement
		// number of 2 means the connector's opening message carried sequence number 1.
		GatewayMessage syncAck = gateway.acknowledgeSynchronize(sync, "session", 500L);
		assertTrue(syncAck.isSynchronize());
		assertEquals(Long.valueOf(500), syncAck.sequenceNumber);
		assertEquals(Long.valueOf(2), syncAck.acknowledgementSequenceNumber);

		// The connector's reply takes sequence number 2 from the gateway's acknowledgement and
		// acknowledges 501. It carries no control flag, which ends the handshake.
		ConnectorMessage complete = connector.completeSynchronize(syncAck);
		assertAnswers(complete, syncAck);
		assertFalse(complete.isControlFlagSet());

		ReverseRequest reverseRequest = new ReverseRequest("session", new IronRequest());
		GatewayMessage request = gateway.sendReverseRequest(complete, reverseRequest);
		assertAnswers(request, complete);
		assertSame(reverseRequest, request.getReverseRequest());

		ReverseResponse reverseResponse = new ReverseResponse("session", IronResponse.ok());
		ConnectorMessage answer = connector.answerReverseRequest(request, reverseResponse);
		assertAnswers(answer, request);
		assertSame(reverseResponse, answer.getReverseResponse());

		GatewayMessage keep = gateway.sendKeep(answer);
		assertAnswers(keep, answer);
		assertTrue(keep.isKeep());
		ConnectorMessage keepAnswer = connector.answerKeep(keep);
		assertAnswers(keepAnswer, keep);
		assertTrue(keepAnswer.isKeep());

		GatewayMessage nextKeep = gateway.sendKeep(keepAnswer);
		// The connector starts the finish as its answer to a gateway keep.
		ConnectorMessage finish = connector.startFinish(nextKeep);
		assertAnswers(finish, nextKeep);
		assertTrue(finish.isFinish());
		GatewayMessage finishAck = gateway.acknowledgeFinish(finish);
		assertAnswers(finishAck, finish);
		assertTrue(finishAck.isFinish());
		ConnectorMessage completeFinish = connector.completeFinish(finishAck);
		assertAnswers(completeFinish, finishAck);
		assertFalse(completeFinish.isControlFlagSet());
		GatewayMessage last = gateway.acknowledge(completeFinish);
		assertAnswers(last, completeFinish);
	}

	@Test
	public void stepsRefuseMessagesThatDoNotFit() throws Exception {
		ConnectorMessage sync = connector.startSynchronize();
		GatewayMessage syncAck = gateway.acknowledgeSynchronize(sync, "session", 500L);
		ConnectorMessage complete = connector.completeSynchronize(syncAck);
		GatewayMessage keep = gateway.sendKeep(complete);
		ConnectorMessage keepAnswer = connector.answerKeep(keep);

		// Each call below hands a step a message from a stage it does not accept, so only the
		// state check may fail, not the data.
		expectState(() -> gateway.acknowledgeSynchronize(keepAnswer, "session", 1L));
		expectState(() -> connector.completeSynchronize(keep));
		expectState(() -> gateway.acknowledgeFinish(keepAnswer));
		expectState(() -> gateway.completeFinish(keepAnswer));
		expectState(() -> connector.completeFinish(keep));
		expectState(() -> connector.startFinish(syncAck));

		GatewayMessage request = gateway.sendReverseRequest(keepAnswer, new ReverseRequest("session", new IronRequest()));
		// The response names session "other" while the request names "session", so the data check
		// refuses it.
		expectData(() -> connector.answerReverseRequest(request, new ReverseResponse("other", IronResponse.ok())));
		// answerKeep refuses a message that carries a reverse request instead of a plain keep.
		expectData(() -> connector.answerKeep(request));
		// A keep that has a reverse request attached is refused the same way, even though its keep
		// flag is still set.
		keep.setReverseRequest(request.getReverseRequest());
		expectData(() -> connector.answerKeep(keep));
	}

	interface Step {
		void run() throws ReverseProtocolException;
	}

	private static void expectState(Step step) {
		expect(step, InconsistentStateException.class);
	}

	private static void expectData(Step step) {
		expect(step, InconsistentDataException.class);
	}

	/**
	 * The exception class is compared exactly, so a subclass of the expected type fails. The
	 * AssertionError from fail is not a ReverseProtocolException, so it is not caught and fails
	 * the test.
	 */
	private static void expect(Step step, Class<? extends ReverseProtocolException> expected) {
		try {
			step.run();
			fail("no " + expected.getSimpleName());
		} catch (ReverseProtocolException e) {
			assertEquals(expected, e.getClass());
		}
	}
}
