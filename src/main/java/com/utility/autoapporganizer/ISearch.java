/*
 * Contract receiving a search expression and notice when searching starts or stops.
 */
package com.utility.autoapporganizer;

public interface ISearch
{

	public void searchTo(String expression);
	
	public void searchStartStop(boolean started);
	
}
