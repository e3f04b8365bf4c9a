/*
 * A sample IronObject with public fields for every primitive type, its wrapper, String and a List
 * of Integer. It gives ironize/deironize round trips a wide mix of set values and defaults to
 * carry.
 */
package com.peldato.iron.example;

import com.peldato.iron.ContentType;
import com.peldato.iron.IronException;
import com.peldato.iron.IronObject;

import java.util.ArrayList;
import java.util.List;

public class VeryComplexObject implements IronObject {
	
	public int i = 667;
	public int iNull;

	public Integer intObject = new Integer(667);
	public Integer intObjectNull = null;
	
	public long l = 667L;
	public long lNull;

	public Long longObject = new Long(667L);
	public Long longObjectNull = null;
	
	public float f = 667.0f;
	public float fNull;
	
	public Float floatObject = new Float(667.0);
	public Float floatObjectNull = null;

	public double d = 1.0;
	public double dNull;
	
	public Double doubleObject = new Double(667.0);
	public Double doubleObjectNull = null;
	
	public short s = 6;
	public short sNull;
	
	public Short shortObject = new Short(s);
	public Short shortObjectNull = null;

	public byte b = 1;
	public byte bNull;
	
	public Byte byteObject = new Byte(b);	
	public Byte byteObjectNull = null;
	
	public char c = 'G';
	public char cNull;
	
	public Character charObject = new Character(c);
	public Character charObjectnull = null;
	
	public boolean bol = true;
	public boolean bolNull;
	
	public Boolean boolObject = new Boolean(bol);
	public Boolean boolObjectNull = null;

	public String strNull;
	public String str = "text";
	
	@ContentType(Integer.class)
	public List<Integer> ints = new ArrayList<Integer>();

	public VeryComplexObject() throws IronException {
		
	}
	
	/**
	 * Unlike the no-arg constructor, which leaves the list empty, this fills it with 1, 6, 667, 0
	 * and a null element.
	 */
	public static VeryComplexObject example() throws IronException {
		VeryComplexObject vco = new VeryComplexObject();
		
		vco.addInt(1);
		vco.addInt(6);
		vco.addInt(667);
		vco.addInt(0);
		vco.addInt(null);
		
		return vco;
	}
	
	public void addInt(Integer i) {
		getInts().add(i);
	}
	
	/**
	 * Recreates the list if it is null (for example after setInts(null)), so addInt never adds to
	 * a null list.
	 */
	public List<Integer> getInts() {
		if (ints == null) {
			ints = new ArrayList<Integer>();
		}
		
		return ints;
	}
	
	/**
	 * Stores the given list itself, so later changes the caller makes to it show up here.
	 */
	public void setInts(List<Integer> ints) {
		this.ints = ints;
	}
	
	
}
