package com.peldato.iron;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Writes JSON in which every scalar, numbers and booleans included, is a quoted string, and reads
 * it back by stripping those quotes.
 */
public class Ironizer {

	/**
	 * Matched by field name alone, in any class, and skipped both when ironizing and when
	 * deironizing.
	 */
	private List<String> ignoredFields = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
		add("serialVersionUID");
		
	}};
	
	/**
	 * Ironizes the given object.
	 * 
	 * Supports all primitive types (including byte, short, int, long, float, double, char, boolean),
	 * all wrapper classes for them, Strings, java.util.Dates,
	 * all classes that inherit from java.util.Collection and java.lang.Object,
	 * all classes that recognize the IronObject interface.
	 * 
	 * @param value	An object to ironize
	 * @return		The given object as a JSON string
	 * @throws IronException	if the object could not be ironized
	 */
	public String ironize(Object value) throws IronException {
		String iron = "";

		if (value == null) {
			return "null";
		}

		if (value instanceof String) {
			String str = (String) value;
			// add escapes to make iron compatible to json.
			// Replace backslashes (\\) in original string first, to avoid including them in replacement escapes again
			str = str.replace("\\", "\\\\");
			// Other characters, such as line breaks, are copied unchanged.
			str = str.replace("\"", "\\\"");
			return "\"" + str + "\""; 
		}

		if (value instanceof Number) {
			// For example, 42 is written as "42". Readers strip the quotes before parsing.
			return "\"" + value + "\"";
		}

		if (value instanceof Character) {
			// A zero char is written as null. setNull turns that back into charNull for a char
			// field.
			if (((Character) value).equals(charNull)) {
				return "null";
			} else {
				return ironize(value.toString());
			}
		}
		if (value instanceof Boolean) {
			if ((Boolean) value) {
				return "\"true\"";
			} else {
				return "\"false\"";
			}
		}

		if (value instanceof Date) {
			Date date = (Date) value; 
			// Stored as epoch milliseconds, for example new Date(1000) becomes "1000".
			return "\"" + Long.valueOf(date.getTime()).toString() + "\"";
		}

		if (value instanceof Collection) {
			iron += "[";
			for (Object e : (Collection) value) {
				iron += ironize(e);
				iron += ",";
			}
			// Removes the trailing comma. An empty collection gives [].
			if (iron.endsWith(",")) {
				iron = iron.substring(0, iron.length() - 1);
			}
			iron += "]";
			return iron;
		}

		// Reached by every other non-null value, so it always writes an object. Static fields are
		// ignored, and a superclass field shadowed by the same name appears twice.
		if (value instanceof Object) {
			iron += "{";
			Class<?> c = value.getClass();

			for (Field f : getAllFields(c, true)) {
				if (isIgnored(f)) {
					continue;
				}
				try {
					f.setAccessible(true);

					iron += "\"" + f.getName() + "\":" + ironize(f.get(value)) + ",";
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (iron.endsWith(",")) {
				iron = iron.substring(0, iron.length() - 1);
			}
			iron += "}";
			return iron;
		}

		return "";
	}
	
	/**
	 * Deironizes a given Iron string.
	 * 
	 * Supports all primitive types (including byte, short, int, long, float, double, char, boolean),
	 * all wrapper classes for them, Strings, java.util.Dates,
	 * all classes that inherit from java.lang.Object, 
	 * all classes that recognize the IronObject interface.
	 * 
	 * It's recommended to specify all classes that inherit from java.lang.Object or implement
	 * the IronObject interface in such a way that they provide a constructor without parameters.
	 * Otherwise IronExceptions can be thrown.
	 * 
	 * @param iron					an iron string
	 * @param clazz					the class to deironize into
	 * @return						an instance of the given class built from the iron string
	 * @throws IronException		if the given iron could not be deironized
	 */
	public <C> C deironize(String iron, Class<?> clazz) throws IronException {
		// Primitives, their wrappers, BigIntegers, Strings and Dates are read as values. Everything
		// else must be a class with a public no-arg constructor.
		if (isPrimitive(clazz) || isWrappedPrimitive(clazz)) {
			return deironizePrimitive(iron, clazz);
		}
		if (clazz == String.class) {
			return (C) deironizeString(iron);
		}
		if (clazz == Date.class) {
			return (C) new Date(new Long(deironizeString(iron)));
		}
		return deironizeComplex(iron, clazz);
	}
	
	/**
	 * Deironizes a given Iron string into an existing instance.
	 * 
	 * @param iron					an iron string
	 * @param object				the instance whose fields should be filled from the given iron string
	 * @throws IronException		declared for callers; parsing errors are printed instead
	 */
	public void deironize(String iron, Object object) throws IronException {
		deironizeComplex(iron, object);
	}
	
	private <C> C deironizeComplex(String iron, Class<?> clazz) throws IronException {
		C result = null;
		try {
			// getConstructor finds public constructors only, so a private or argument-taking
			// constructor fails here.
			result = (C) clazz.getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new IronException("Cannot deironize to " + clazz.getCanonicalName(), e);
		}
		
		deironizeComplex(iron, result);
		
		return result;
	}
	
	/**
	 * The object must not be null. Malformed JSON, or JSON that is not an object, is printed
	 * rather than thrown, and the object is left unchanged.
	 */
	public void deironizeComplex(String iron, Object object) throws IronException {
		Class<?> clazz = object.getClass();
		JsonParser jsonParser = new JsonParser();
		try {
			JsonObject json = jsonParser.parse(iron).getAsJsonObject();
			for (Field f : getAllFields(clazz, true)) {
				if (isIgnored(f)) {
					continue;
				}
				try {
					f.setAccessible(true);

					String fieldName = f.getName();
					Class<?> fieldType = f.getType();
					JsonElement element = json.get(fieldName);
					// A field missing from the JSON keeps its current value.
					if (element == null) {
						continue;
					}
					
					String ironizedFieldValue = element.toString();
					// A JSON null resets the field: to null for reference types, or to zero or
					// false for primitives.
					if (element.isJsonNull() || element.toString().equals("null")) {
						setNull(object, f); 
						continue;
					}
					
					
					// ironizedFieldValue still has its quotes, and setPrimitive strips them.
					if (isPrimitive(fieldType) || isWrappedPrimitive(fieldType)) {
						// if the field is a primitive type
						setPrimitive(object, f, ironizedFieldValue);
					} else if (IronObject.class.isAssignableFrom(fieldType)) {
						// if the field is not iron-able but implements the IronObject interface
						// The nested value must have a public no-arg constructor. It is
						// re-serialized from element and parsed again.
						IronObject io = (IronObject) fieldType.getConstructor().newInstance();
						io.deironize(element.toString());
						f.set(object, io);
					} else if (fieldType.equals(String.class)) {
						// if the field is a String
						f.set(object, element.getAsString());
					} else if (fieldType.equals(Date.class)) {
						// Expects epoch milliseconds as written by ironize.
						f.set(object, new Date(new Long(element.getAsString())));
					} else if (Collection.class.isAssignableFrom(fieldType)) {
						// if the field is a collection
						Class<?> valueClass = null;
						try {
							valueClass = f.getAnnotation(ContentType.class).value();
						} catch (NullPointerException npe) {
							// This exception, like every other failure for this field, is caught
							// below and only printed, so the field is skipped.
							throw new IronException("Field " + fieldName + " of class " + object.getClass().getCanonicalName() + " is not annotated with " + ContentType.class.getCanonicalName());
						}
						if (valueClass == null) {
							throw new IronException("Field " + fieldName + " of class " + object.getClass().getCanonicalName() + " is not annotated with " + ContentType.class.getCanonicalName());
						}
						// The field must already hold a collection instance; it is cleared and
						// refilled. A non-array JSON value leaves it empty.
						Collection<?> collection = (Collection<?>) f.get(object);
						collection.clear();
						if (element instanceof JsonArray) {
							for (JsonElement elem : (JsonArray) element) {
								if (elem.toString().equals("null")) {
									((Collection) collection).add(null);
								} else {
									// Each element is rebuilt as the class named by ContentType.
									Object instance = deironize(elem.toString(), valueClass);
									((Collection) collection).add(instance);
								}
							}
						}
					} else if (Object.class.isAssignableFrom(f.getType())) {
						// if the field is not iron-able and doesn't implement the IronObject interface,
						// but is an object
						f.set(object, deironize(element.toString(), f.getType()));
					} else {
						System.out.println(object + " is not assinable to object");
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The defaults below are never assigned, so they keep Java's zero values; setNull uses them.
	 */
	char charNull = (char) 0; 
	char defaultChar = charNull;
	int defaultInt;
	long defaultLong;
	float defaultFloat;
	double defaultDouble;
	short defaultShort;
	byte defaultByte;
	boolean defaultBoolean;

	private void setPrimitive(Object object, Field field, String iron) throws IronException {

		try {

			// Reads the quoted value back, undoing its escapes. For example, "42" with quotes
			// becomes 42.
			iron = removeEscapes(iron);

			Class<?> fieldType = field.getType();

			if (fieldType == int.class) {
				field.setInt(object, Integer.parseInt(iron));
			} else if (fieldType == Integer.class) {
				field.set(object, Integer.valueOf(iron));
			}
			if (fieldType == long.class) {
				field.setLong(object, Long.parseLong(iron));
			} else if (fieldType == Long.class) {
				field.set(object, Long.valueOf(iron));
			}
			if (fieldType == float.class) {
				field.setFloat(object, Float.parseFloat(iron));
			} else if (fieldType == Float.class) {
				field.set(object, Float.valueOf(iron));
			}
			if (fieldType == double.class) {
				field.setDouble(object, Double.parseDouble(iron));
			} else if (fieldType == Double.class) {
				field.set(object, Double.valueOf(iron));
			}
			if (fieldType == short.class) {
				field.setShort(object, Short.parseShort(iron));
			} else if (fieldType == Short.class) {
				field.set(object, Short.valueOf(iron));
			}
			if (fieldType == byte.class) {
				field.setByte(object, Byte.parseByte(iron));
			} else if (fieldType == Byte.class) {
				field.set(object, Byte.valueOf(iron));
			}
			if (fieldType == char.class) {
				switch (iron) {
				case "null":
					field.setChar(object, charNull);
				}
				switch (iron.length()) {
				// Empty content, as in "", sets the char to zero.
				case 0:
					field.setChar(object, charNull);
					break;
				case 1:
					field.setChar(object, iron.charAt(0));
					break;
				default:
					throw new IronException("Cannot parse a String with length > 1 to a Character.");
				}
			}
			if (fieldType == Character.class) {
				switch (iron) {
				case "null":
					field.set(object, null);
				}
				switch (iron.length()) {
				case 0:
					field.set(object, null);
					break;
				case 1:
					field.set(object, iron.charAt(0));
					break;
				default:
					throw new IronException("Cannot parse a String with length > 1 to a Character.");
				}
			} else if (fieldType == boolean.class) {
				// parseBoolean yields true only for "true", ignoring case; any other text becomes
				// false.
				field.setBoolean(object, Boolean.parseBoolean(iron));
			} else if (fieldType == Boolean.class) {
				field.set(object, Boolean.valueOf(iron));
			} else if (fieldType == BigInteger.class) {
				field.set(object, new BigInteger(iron));
			}
		} catch (Throwable th) {
			throw new IronException(th);
		}

	}
	
	/**
	 * Reference fields become null. Primitive fields get the zero or false held in the default
	 * fields.
	 */
	private void setNull(Object object, Field field) throws IronException {
		Class<?> fieldType = field.getType();
		try {
			if (! isPrimitive(fieldType)) {
				field.set(object, null);
				return;
			}
			
			if (fieldType == int.class)
				field.setInt(object, defaultInt);
			if (fieldType == long.class)
				field.setLong(object, defaultLong);
			if (fieldType == float.class)
				field.setFloat(object, defaultFloat);
			if (fieldType == double.class)
				field.setDouble(object, defaultDouble);
			if (fieldType == short.class)
				field.setShort(object, defaultShort);
			if (fieldType == byte.class)
				field.setByte(object, defaultByte);
			if (fieldType == char.class)
				field.setChar(object, defaultChar);
			if (fieldType == boolean.class)
				field.setBoolean(object, defaultBoolean);
		} catch (Throwable th) {
			throw new IronException(th);
		}
		
	}


	private <C> C deironizePrimitive(String iron, Class<?> clazz) throws IronException {
		if (! isPrimitive(clazz) && ! isWrappedPrimitive(clazz)) {
			throw new IronException("Cannot deironize non-primitive type as a primitive type.");
		}
		
		try {
			// Reads the quoted value back, as in setPrimitive.
			iron = removeEscapes(iron);
			if (clazz == Integer.class || clazz == int.class) {
				return (C) new Integer(Integer.parseInt(iron));
			}
			if (clazz == Long.class || clazz == long.class) {
				return (C) new Long(Long.parseLong(iron));
			}
			if (clazz == Float.class || clazz == float.class) {
				return (C) new Float(Float.parseFloat(iron));
			}
			if (clazz == Double.class || clazz == double.class) {
				return (C) new Double(Double.parseDouble(iron));
			}
			if (clazz == Byte.class || clazz == byte.class) {
				return (C) new Byte(Byte.parseByte(iron));
			}
			if (clazz == Short.class || clazz == short.class) {
				return (C) new Short(Short.parseShort(iron));
			}
			if (clazz == BigInteger.class) {
				return (C) new BigInteger(iron);
			}
			if (clazz == Boolean.class || clazz == boolean.class) {
				return (C) new Boolean(Boolean.parseBoolean(iron));
			}
			if (clazz == Character.class || clazz == char.class) {
				Character c;
				switch (iron.length()) {
				case 0:
					// Empty content returns null, even when char.class was requested.
					return null;
				case 1:
					c = new Character(iron.charAt(0));
					break;
				default:
					throw new IronException("Cannot parse a String with length > 1 to a Character.");
				}
				return (C) c;
			}
		} catch (Throwable th) {
			throw new IronException(th);
		}
		
		throw new IronException(iron + " doesn't contain a primitive type.");
	}
	
	private String deironizeString(String iron) {
		return removeEscapes(iron);
	}
	
	/**
	 * Returns a list of all (also inherited) fields of a class
	 * @param c		the Class to get the fields from
	 * @return		a list with all fields of the class
	 * @throws IronException	if the accessibility of a field cannot be set
	 */
	public List<Field> getAllFields(Class<?> c) throws IronException {
		return getAllFields(c, false);
	}
	
	/**
	 * Returns a list of all (also inherited) fields of a class
	 * @param c		the Class to get the fields from
	 * @param isAccessible	the accessible flag to set on every returned field
	 * @return		a list with all fields of the class
	 * @throws IronException	if the accessibility of a field cannot be set
	 */
	public List<Field> getAllFields(Class<?> c, boolean isAccessible) throws IronException {
		// Walks up to Object, so subclass fields come first, followed by inherited ones.
		List<Field> fields = new ArrayList<Field>();
		while (c != null) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
			c = c.getSuperclass();
		}

		// The one-argument overload passes false and so clears the flag; both callers in this
		// class pass true.
		setAccessible(fields, isAccessible);
		
		return fields;
	}
	
	/**
	 * Sets the accessible flag of a collection of Fields by calling AccessibleObject.setAccessible(...)
	 * 
	 * @param fields	the collection of Fields to set the accessible flag for
	 * @param accessible	the flag the fields should be set to. True for accessible.
	 * @throws IronException	if the accessibility of a field cannot be set
	 */
	private void setAccessible(Collection<Field> fields, boolean accessible) throws IronException {		
		for (Field f : fields) {
			try {
				f.setAccessible(accessible);
			} catch (SecurityException e) {
				throw new IronException("Accessibility of Field " + f.getName() + " can not be set to " + accessible);
			}
		}
	}
	
	/**
	 * Checks if a field is ignored
	 * @param field		the field to check
	 * @return			true if the field is static or on the list of ignoredFields
	 */
	private boolean isIgnored(Field field) {
		if (Modifier.isStatic(field.getModifiers())) {
			return true;
		}
		for (String s : ignoredFields) {
			if (s.equals(field.getName())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isPrimitive(Class<?> c) {
		if (c.isPrimitive()) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isWrappedPrimitive(Class<?> c) {
		if (c == Byte.class || c == Short.class || c == Integer.class || c == Long.class || c == Float.class || c == Double.class || c == Boolean.class || c == Character.class || c == BigInteger.class) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads the quoted string back, undoing the escapes that ironize added. For example, "a\"b"
	 * with quotes becomes a"b.
	 */
	private String removeEscapes(String iron) {
		JsonElement element = new JsonParser().parse(iron);
		return element.isJsonNull() ? null : element.getAsString();
	}
}
