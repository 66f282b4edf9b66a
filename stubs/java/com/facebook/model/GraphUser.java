// Stand-in for the Facebook SDK's GraphUser (Facebook's Graph API); see README.
package com.facebook.model;

public class GraphUser extends GraphObject
{
	public GraphUser(String id, String name, String firstName)
	{
		setProperty("id", id);
		setProperty("name", name);
		setProperty("first_name", firstName);
	}
	
	public String getId()
	{
		return (String) getProperty("id");
	}
	
	public String getName()
	{
		return (String) getProperty("name");
	}
	
	public String getFirstName()
	{
		return (String) getProperty("first_name");
	}
}
