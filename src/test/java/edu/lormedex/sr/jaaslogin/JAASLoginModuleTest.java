/*
 * Drives the JAAS login module through a real LoginContext built from conf/jaas.config, with a
 * callback handler that supplies a fixed name and password instead of prompting. A good login must
 * put one UserPrincipal into the public credentials and the role principals into the principals,
 * and logout must empty both. A wrong password or a userFile the module cannot read must be
 * refused.
 */
package edu.lormedex.sr.jaaslogin;

import static org.junit.Assert.*;

import java.io.File;
import java.security.URIParameter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

public class JAASLoginModuleTest {
	// answers the module's callbacks with the given name and password
	private CallbackHandler answer(String name, String password) {
		// Assumes the module passes a NameCallback first and a PasswordCallback second; any other
		// order fails with a ClassCastException.
		return callbacks -> {
			((NameCallback)callbacks[0]).setName(name);
			((PasswordCallback)callbacks[1]).setPassword(password.toCharArray());
		};
	}

	// a login context for the JAASLogin entry of conf/jaas.config
	private LoginContext context(String name, String password) throws Exception {
		// The path is relative to the working directory, so these tests must run from the project
		// root.
		Configuration config = Configuration.getInstance("JavaLoginConfig", new URIParameter(new File("conf/jaas.config").toURI()));
		return new LoginContext("JAASLogin", new Subject(), answer(name, password), config);
	}

	@Test
	public void loginAddsUserAndRolesAndLogoutRemovesThem() throws Exception {
		LoginContext context = context("alice", "wonderland");
		context.login();
		Subject subject = context.getSubject();
		Set<UserPrincipal> users = subject.getPublicCredentials(UserPrincipal.class);
		assertEquals(1, users.size());
		assertEquals("alice", users.iterator().next().getName());
		Set<String> roles = new TreeSet<String>();
		for (RolePrincipal role : subject.getPrincipals(RolePrincipal.class)) {
			roles.add(role.getName());
		}
		assertEquals(Set.of("admin", "staff"), roles);
		context.logout();
		// Both sets must be empty, so logout has to remove everything the login added to the fresh
		// Subject made in context().
		assertTrue(subject.getPublicCredentials().isEmpty());
		assertTrue(subject.getPrincipals().isEmpty());
	}

	@Test(expected = FailedLoginException.class)
	public void wrongPasswordIsRefused() throws Exception {
		context("alice", "builder").login();
	}

	@Test(expected = LoginException.class)
	public void unreadableUserFileIsRefused() throws Exception {
		JAASLoginModule module = new JAASLoginModule();
		// Calls the module directly, bypassing the configuration, with the userFile option set to
		// a path the module is expected to fail to read.
		module.initialize(new Subject(), answer("alice", "wonderland"), Map.of(), Map.of("userFile", "conf/missing.txt"));
		module.login();
	}
}
