/*
 * Thin wrappers around a new Gson instance per call. Any failure while parsing becomes a checked
 * Exception with a fixed message.
 */
package com.peldato.iron;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class Json {
	
	public <T> T fromJson(String json, Class<T> classOfT) throws Exception {
		T object = null;
		try {
			object = new Gson().fromJson(json, classOfT);
			// Primitives.wrap maps a primitive class such as int to Integer, so the cast succeeds;
			// a null result passes through cast as null.
			return Primitives.wrap(classOfT).cast(object);
		} catch (Throwable th) {
			throw new Exception("Cannot get object out of json string", th);
		}
	}
	
	public <T> T fromJson(String json, Type typeOfT) throws Exception {
		T target = null;
		try {
			target = new Gson().fromJson(json, typeOfT);
		} catch (Throwable th) {
			throw new Exception("Cannot get object out of json string", th);
		}
		return target;
	}
	
	public String toJson(Object object) {
		return new Gson().toJson(object);
	}
}
