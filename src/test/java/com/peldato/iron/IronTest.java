/*
 * Round-trip tests for Ironizer serialization: a value is ironized to a string, deironized back
 * into a given class, and the result is compared with the original. The cases cover the example
 * job's printed output, VeryComplexObject with characters that need escaping, quoted strings and
 * null, BigInteger, and a Date list typed through @ContentType. They also check that static fields
 * are ignored on read, that IronRequest and IronResponse carry a RegistrationRequest through Json
 * text, and how IronApiKey is looked up by name.
 */
package com.peldato.iron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldato.iron.example.Test;
import com.peldato.iron.example.VeryComplexObject;
import com.peldato.notification.NotificationConsignment;
import com.peldato.notification.RegistrationRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class IronTest {

	@org.junit.Test
	public void exampleJobPrintsEqualOriginAndTarget() throws Exception {
		// System.out is redirected to a buffer and restored in finally, so a failing main does not
		// leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString("UTF-8").split("\n");
		assertTrue(lines[0].startsWith("origin: {"));
		assertTrue(lines[1].startsWith("target: "));
		// Both prefixes, "origin: " and "target: ", are 8 characters long, so only the printed
		// payloads are compared.
		assertEquals(lines[0].substring(8), lines[1].substring(8));
	}

	@org.junit.Test
	public void veryComplexObjectRoundTripKeepsEveryValue() throws Exception {
		VeryComplexObject origin = VeryComplexObject.example();
		// A quote and a backslash both need escaping, and strNull is given a value to check that a
		// set value survives as well.
		origin.c = '"';
		origin.charObject = '\\';
		origin.strNull = "set";
		String iron = origin.ironize();
		VeryComplexObject target = new Ironizer().deironize(iron, VeryComplexObject.class);

		// Ironizing the result again must give exactly the same string as the original.
		assertEquals(iron, target.ironize());
		assertEquals(Arrays.asList(1, 6, 667, 0, null), target.ints);
		assertEquals('"', target.c);
		assertEquals(Character.valueOf('\\'), target.charObject);
		// An unset primitive char reads back as 0.
		assertEquals((char) 0, target.cNull);
		assertEquals(null, target.intObjectNull);
		assertEquals("set", target.strNull);
	}

	@org.junit.Test
	public void stringsWithQuotesAndBackslashesReadBackAsWritten() throws Exception {
		NotificationConsignment consignment = new NotificationConsignment();
		consignment.addReceipient("say \"hi\" \\o/");
		consignment.addReceipient("C:\\temp\\\"x\"");
		consignment.setTimeToLive(60);

		NotificationConsignment target = new Ironizer().deironize(consignment.ironize(), NotificationConsignment.class);

		assertEquals(consignment.getReceipients(), target.getReceipients());
		assertEquals(Integer.valueOf(60), target.getTimeToLive());
		String back = new Ironizer().deironize(new Ironizer().ironize("say \"hi\" \\o/"), String.class);
		assertEquals("say \"hi\" \\o/", back);
		// Null ironizes and reads back as null, not as an empty string.
		assertNull(new Ironizer().deironize(new Ironizer().ironize(null), String.class));
	}

	public static class Holder {
		public static Holder shared = new Holder();
		public BigInteger big;
		@ContentType(Date.class)
		public List<Date> dates = new ArrayList<Date>();
	}

	@org.junit.Test
	public void bigIntegersAndDatesReadBackAndStaticFieldsAreLeftOut() throws Exception {
		Ironizer ironizer = new Ironizer();
		// The reference is kept to prove afterwards that deironizing did not replace the static
		// field.
		Holder shared = Holder.shared;
		Holder origin = new Holder();
		origin.big = new BigInteger("123456789012345678901234567890");
		origin.dates.add(new Date(1000));

		Holder target = ironizer.deironize(ironizer.ironize(origin), Holder.class);
		assertEquals(origin.big, target.big);
		assertEquals(origin.dates, target.dates);
		assertEquals(origin.big, ironizer.deironize(ironizer.ironize(origin.big), BigInteger.class));
		assertEquals(new Date(1000), ironizer.deironize(ironizer.ironize(new Date(1000)), Date.class));

		// The input names the static field "shared". Reading it must leave Holder.shared as it
		// was.
		ironizer.deironize("{\"shared\":{}}", Holder.class);
		assertSame(shared, Holder.shared);
	}

	@org.junit.Test
	public void requestAndResponseCarryRegistrationRequest() throws Exception {
		RegistrationRequest origin = RegistrationRequest.example();
		IronRequest request = new IronRequest(origin);
		request.setName("RegistrationRequest");
		// Converting to text and parsing it back with Json imitates sending the request over the
		// wire.
		IronRequest sent = new Json().fromJson(request.toString(), IronRequest.class);
		RegistrationRequest read = sent.getData(RegistrationRequest.class);

		assertEquals("RegistrationRequest", sent.getName());
		assertEquals("exampleuser", read.getUsername());
		assertEquals("1234", read.getTan());
		assertEquals(origin.getValidFrom(), read.getValidFrom());
		assertEquals("example", read.getAppType());

		IronResponse response = new Json().fromJson(new IronResponse(read).toString(), IronResponse.class);
		assertEquals(ResultState.OK.getFlag(), response.getResultState());
		assertEquals("exampleuser", response.getData(RegistrationRequest.class).getUsername());
	}

	@org.junit.Test
	public void apiKeysAreFoundByWireNameOnly() {
		// Lookup matches only the wire name "validFrom". Both the constant's own name "ValidFrom"
		// and an unknown name throw EnumConstantNotPresentException.
		assertEquals(IronApiKey.ValidFrom, IronApiKey.getKey("validFrom"));
		for (String unknown : new String[] { "ValidFrom", "unknown" }) {
			try {
				IronApiKey.getKey(unknown);
				fail("no exception for " + unknown);
			} catch (EnumConstantNotPresentException expected) {
			}
		}
	}
}
