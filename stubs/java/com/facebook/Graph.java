// Stand-in for Facebook's servers behind the Graph API: an in-memory graph of users, friend links,
// the user who signs in on the sign-in screen, and the posts received. Tests and tries fill and
// read it; see README.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graph
{
	public static final String PUBLISH_PERMISSION = "publish_actions";
	
	/** A POST the graph received. */
	public static class Post
	{
		public final String path;
		public final Bundle params;
		
		Post(String path, Bundle params)
		{
			this.path = path;
			this.params = params;
		}
	}
	
	private static final Map<String, GraphUser> sUsers = new HashMap<String, GraphUser>();
	private static final Map<String, List<GraphUser>> sFriends = new HashMap<String, List<GraphUser>>();
	private static final List<Post> sPosts = new ArrayList<Post>();
	private static String sSigningUserId;
	
	public static void addUser(String id, String name, String firstName)
	{
		sUsers.put(id, new GraphUser(id, name, firstName));
		sFriends.put(id, new ArrayList<GraphUser>());
	}
	
	/** Links two known users as friends of each other. */
	public static void addFriends(String id, String otherId)
	{
		sFriends.get(id).add(sUsers.get(otherId));
		sFriends.get(otherId).add(sUsers.get(id));
	}
	
	/** The user who signs in when the sign-in screen answers RESULT_OK. */
	public static void setSigningUser(String id)
	{
		sSigningUserId = id;
	}
	
	static String getSigningUser()
	{
		return sSigningUserId;
	}
	
	public static List<Post> getPosts()
	{
		return sPosts;
	}
	
	public static void clear()
	{
		sUsers.clear();
		sFriends.clear();
		sPosts.clear();
		sSigningUserId = null;
	}
	
	static Response answer(Session session, String path, Bundle params, HttpMethod method)
	{
		if (session == null || !session.isOpened())
			return error("OAuthException", "No open session");
		GraphUser me = sUsers.get(session.getUserId());
		if (me == null)
			return error("OAuthException", "Unknown user " + session.getUserId());
		
		if (method == HttpMethod.POST)
		{
			if (!session.getPermissions().contains(PUBLISH_PERMISSION))
				return error("OAuthException", "(#200) Requires extended permission: " + PUBLISH_PERMISSION);
			sPosts.add(new Post(path, params == null ? new Bundle() : new Bundle(params)));
			GraphObject result = new GraphObject();
			result.setProperty("success", true);
			return new Response(result, null, null);
		}
		if (method == HttpMethod.GET && "/me".equals(path))
			return new Response(me, null, null);
		if (method == HttpMethod.GET && "/me/friends".equals(path))
			return new Response(null, null, new ArrayList<GraphUser>(sFriends.get(me.getId())));
		return error("GraphMethodException", "Unsupported " + method + " " + path);
	}
	
	private static Response error(String type, String message)
	{
		return new Response(null, new FacebookRequestError(type, message), null);
	}
}
