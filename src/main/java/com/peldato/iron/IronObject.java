/*
 * Default methods let an implementing type serialize itself with Ironizer and fill its own fields
 * in place from an iron string.
 */
package com.peldato.iron;

public interface IronObject {

	public default String ironize() throws IronException {
		Ironizer ironizer = new Ironizer();
		return ironizer.ironize(this);
	}
	
	public default void deironize(String iron) throws IronException {
		Ironizer ironizer = new Ironizer();
		ironizer.deironize(iron, this);
	}

}
