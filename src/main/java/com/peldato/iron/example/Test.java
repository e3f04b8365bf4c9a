/*
 * Round-trips a VeryComplexObject through one Ironizer. It ironizes the object to a string and
 * prints it, then deironizes that string into a new instance and prints the copy's own ironize()
 * result for comparison.
 */
package com.peldato.iron.example;

import com.peldato.iron.IronException;
import com.peldato.iron.Ironizer;

public class Test {

	public static void main(String[] args) throws IronException {
		Ironizer ironizer = new Ironizer();

		VeryComplexObject origin = new VeryComplexObject();

		String ironizedOrigin;
		try {
			ironizedOrigin = ironizer.ironize(origin);
			System.out.println("origin: " +  ironizedOrigin);
			
			VeryComplexObject target = ironizer.deironize(ironizedOrigin, VeryComplexObject.class);
			System.out.println("target: " +  target.ironize());
		} catch (IronException e) {
			e.printStackTrace();
		}
		System.out.println("\n\n");
	
	}
}
