/*
 * Reads and writes every JSON body through the Json class. The gateway application and the
 * connector's client both register it, so both ends use the same mapping.
 */
package com.peldato.javax.ws;

import com.peldato.iron.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Reads and writes application/json bodies with Json, for the gateway and for the connector's client.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JavaxWsJsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

	private final Json json = new Json();

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Claims every Java type; only the JSON media type in @Consumes limits what it handles.
		return true;
	}

	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
		// Reads the whole body into memory and decodes it as UTF-8.
		String body = new String(entityStream.readAllBytes(), StandardCharsets.UTF_8);
		try {
			// Passes the generic type, so parameterized targets keep their type arguments.
			return json.fromJson(body, genericType);
		} catch (Exception e) {
			// Any parse failure becomes a BadRequestException, which the server answers with
			// status 400.
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return true;
	}

	@Override
	public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
		// Writes the JSON text as UTF-8 bytes in one write.
		entityStream.write(json.toJson(object).getBytes(StandardCharsets.UTF_8));
	}
}
