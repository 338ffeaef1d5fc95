/*
 * Answers me, /fql and me/feed POST on the device instead of calling the Graph API; other requests
 * get an error response.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request, answered from the signed-in account that the
 * run registered with Session: me, the /fql list of its friends' uids, and posts to me/feed.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(com.facebook.model.GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphUser(), response);
			}
		});
	}

	public void executeAsync() {
		Session.post(new Runnable() {
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, "the session is not open");
		}
		try {
			if (graphPath.equals("me") && method == HttpMethod.GET) {
				return new Response(new JSONObject().put("id", session.user.userId), null);
			}
			// Ignores the query parameters and lists every friend uid, where the SDK runs the
			// query.
			if (graphPath.equals("/fql") && method == HttpMethod.GET) {
				JSONArray data = new JSONArray();
				for (String uid : session.user.friendUids) {
					data.put(new JSONObject().put("uid", uid));
				}
				return new Response(new JSONObject().put("data", data), null);
			}
			if (graphPath.equals("me/feed") && method == HttpMethod.POST) {
				if (!session.getPermissions().contains("publish_actions")) {
					return new Response(null, "publish_actions is not granted");
				}
				synchronized (Session.feed) {
					Session.feed.add(new Bundle(parameters));
					return new Response(new JSONObject().put("id", session.user.userId + "_" + Session.feed.size()), null);
				}
			}
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
		return new Response(null, "unknown path " + method + " " + graphPath);
	}
}
