/*
 * Pairs an IronApiKey with a value and renders the pair as one JSON member: the quoted key, a
 * colon, then the value as Ironizer writes it.
 */
package com.peldato.iron;

public class IronApiKeyValuePair {

	IronApiKey key;
	Object value;
	
	public IronApiKeyValuePair(IronApiKey key, Object value) {
		initialize(key, value);
	}
	
	public IronApiKeyValuePair(String key, Object value) throws EnumConstantNotPresentException {
		IronApiKey ironApiKey = IronApiKey.getKey(key);
		initialize(ironApiKey, value);
	}
	
	private void initialize(IronApiKey key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	public String toIron() throws IronException {
		// The key prints through IronApiKey.toString, so key Name with value "bob" gives
		// "name":"bob".
		String iron = "\"" + key + "\":";
		
		Ironizer ironizer = new Ironizer();
		iron += ironizer.ironize(value);
		
		return iron;
	}
}
