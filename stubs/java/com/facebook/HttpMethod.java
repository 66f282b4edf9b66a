// Stand-in for the Facebook SDK's HttpMethod (Facebook's Graph API); see README.
package com.facebook;

public enum HttpMethod
{
	GET, POST, DELETE
}
