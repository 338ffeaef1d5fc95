package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's response: a graph object, or an error. */
public class Response {
	private final GraphUser graphObject;
	private final FacebookRequestError error;

	Response(final JSONObject json, String errorMessage) {
		this.error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
		// Only getId and the JSON here; SDK graph objects also have getProperty.
		this.graphObject = json == null ? null : new GraphUser() {
			public String getId() {
				return json.optString("id");
			}

			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	GraphUser getGraphUser() {
		return graphObject;
	}
}
