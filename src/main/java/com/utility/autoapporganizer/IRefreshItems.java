/*
 * Contract for objects whose items can be reloaded on request.
 */
package com.utility.autoapporganizer;

public interface IRefreshItems 
{

	public void refresh();
}
