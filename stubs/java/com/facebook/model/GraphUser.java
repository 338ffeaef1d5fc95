package com.facebook.model;

/** Stand-in for the Facebook SDK's graph user. */
public interface GraphUser extends GraphObject {
	String getId();
}
