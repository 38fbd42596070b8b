package edu.lormedex.sr.jaaslogin;

import java.security.Principal;

// a role name, added to the Subject by JAASLoginModule
public class RolePrincipal implements Principal {
	private final String name;

	/**
	 * no equals override: same-named roles stay distinct set members.
	 */
	public RolePrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
