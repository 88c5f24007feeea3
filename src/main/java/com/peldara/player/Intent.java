/*
 * Carries a target class plus a map of named extra values, with typed getters that cast the stored
 * object.
 */
package com.peldara.player;

import java.util.HashMap;
import java.util.Map;

public class Intent {

	private Map<String, Object> extras = null;
	private Class serviceClass = null;
	
	public Intent( Class serviceClass ) {
		extras = new HashMap<String, Object>();
		this.serviceClass = serviceClass;
	}

	public void putExtra ( String key, Object value ) {
		extras.put( key, value );
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	/**
	 * A missing key reads as false, and a stored value that is not a Boolean throws
	 * ClassCastException on the cast.
	 */
	public Boolean getBoolean( String key ) {
		if ( extras.get( key ) == null ) {
			return false;
		} else {
			return (Boolean) extras.get( key );
		}
	}
	
	public Boolean getBoolean( String key, boolean defaultValue ) {
		Object value = extras.get( key );
		if ( value == null ) {
			return defaultValue;
		} else {
			return (Boolean) value;
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public Long getLong( String key ) {
		return (Long) extras.get( key );
	}
	
}
