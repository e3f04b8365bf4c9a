/*
 * Request envelope holding a name and the iron string of an IronObject payload. getData deironizes
 * that string into a caller-chosen class, and toString renders the whole envelope with Gson.
 */
package com.peldato.iron;

public class IronRequest {
	private String name = null;
	private String ironizedData = null;
	
	public IronRequest() {
		initialize();
	}
	
	public IronRequest(IronObject data) throws IronException {
		initialize();
		// A null payload leaves ironizedData null.
		if (data != null) {
			this.ironizedData = data.ironize();
		}
	}
	
	private void initialize() {
		// The name defaults to the runtime class's simple name, so a subclass gets its own name
		// unless setName changes it.
		this.name = this.getClass().getSimpleName();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getIronizedData() {
		return this.ironizedData;
	}
	
	public void setIronizedData(String ironizedData) {
		this.ironizedData = ironizedData;
	}
	
	public <T extends IronObject> T getData(Class<T> clazz) throws IronException {
		Ironizer ironizer = new Ironizer();
		return ironizer.deironize(this.ironizedData, clazz);
	}
	
	public String toString() {
		return new Json().toJson(this);
	}
}
