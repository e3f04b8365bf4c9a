/*
 * Response envelope carrying an iron payload, a result state stored as its string flag, and an
 * optional failure text. Constructors take either a ResultState alone or an IronObject payload to
 * ironize, with the state defaulting to OK. Static helpers build OK and ERROR responses that carry
 * no payload. getData deironizes the payload into a requested class.
 */
package com.peldato.iron;

public class IronResponse {

	private String ironizedData = null;
	private String resultState = null;
	private String failure = null;
	
	public IronResponse() {
		
	}
	
	public IronResponse(ResultState resultState) {
		this(resultState, null);
	}
	
	public IronResponse(ResultState resultState, String failure) {
		// resultState must be non-null here, because toString is called on it directly.
		this.resultState = resultState.toString();
		this.failure = failure;
	}
	
	public IronResponse(IronObject data) throws IronException {
		this(data, ResultState.OK);
	}
	
	public IronResponse(IronObject data, ResultState resultState) throws IronException {
		this(data, resultState, null);
	}
	
	public IronResponse(IronObject data, ResultState resultState, String failure) throws IronException {
		initialize(data, resultState, failure);
	}
	
	/**
	 * A null argument leaves its matching field null. Any failure, including an unchecked one from
	 * ironize, is wrapped in IronException.
	 */
	private void initialize(IronObject data, ResultState resultState, String failure) throws IronException {
		try {
			if (data != null) {
				this.ironizedData = data.ironize();
			}

			if (resultState != null) {
				this.resultState = resultState.toString();
			}

			if (failure != null) {
				this.failure = failure;
			}
		} catch (Throwable th) {
			throw new IronException(th);
		}
	}
	
	public String getIronizedData() {
		return ironizedData;
	}
	
	public static IronResponse ok() {
		return new IronResponse(ResultState.OK);
	}
	
	public static IronResponse error() {
		return new IronResponse(ResultState.ERROR);
	}
	
	public static IronResponse error(String failure) {
		return new IronResponse(ResultState.ERROR, failure);
	}
	
	public String getResultState() {
		return resultState;
	}
	
	public void setResultState(String resultState) {
		this.resultState = resultState;
	}
	
	public String getFailure() {
		return this.failure;
	}
	
	public void setFailure(String failure) {
		this.failure = failure;
	}

	public void setIronizedData(String ironizedData) {
		this.ironizedData = ironizedData;
	}
	
	/**
	 * Hands the stored string and class to Ironizer.deironize. Primitives, wrappers, String and
	 * Date are read as values; any other class needs a public no-arg constructor.
	 */
	public <T extends IronObject> T getData(Class<T> clazz) throws IronException {
		Ironizer ironizer = new Ironizer();
		return ironizer.deironize(this.ironizedData, clazz);
	}
	
	/**
	 * Serializes the three fields with Gson, so the payload appears as an escaped string inside
	 * the JSON, and Gson by default omits null fields.
	 */
	public String toString() {
		return new Json().toJson(this);
	}

}
