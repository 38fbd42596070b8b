package edu.lormedex.sr.jaaslogin;

import java.security.Principal;

// a user name, added to the Subject by JAASLoginModule
public class UserPrincipal implements Principal {
	private final String name;

	/**
	 * equals stays identity-based, so same-named users are separate credentials.
	 */
	public UserPrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
