// Stand-in for the Facebook SDK's GraphObject (Facebook's Graph API); see README.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphObject
{
	private final Map<String, Object> mProperties = new HashMap<String, Object>();
	
	public Object getProperty(String name)
	{
		return mProperties.get(name);
	}
	
	public void setProperty(String name, Object value)
	{
		mProperties.put(name, value);
	}
	
	@Override
	public String toString()
	{
		return mProperties.toString();
	}
}
