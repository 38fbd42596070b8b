package edu.lormedex.sr.jaaslogin;

import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class JAASLoginModule implements LoginModule {
	// declare private class variables
	private Subject subject;
	private CallbackHandler callbackHandler;
	private Map sharedState = Collections.EMPTY_MAP;
	private Map options = Collections.EMPTY_MAP;
	private String username;
	private String password;
	private boolean authenticated = false;
	// Keep track of credentials added to Subject
	// credentialsAdded by this class
	private Set<UserPrincipal> publicCredentialsAdded = new HashSet<UserPrincipal>();
	private Set<RolePrincipal> principalsAdded = new HashSet<RolePrincipal>();
	private String userFile;
	private String roleFile;
	
	// method to initialize subject, handler, state, and options 
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
		this.userFile = (String)options.get("userFile");
		this.roleFile = (String)options.get("roleFile");
	}

	// method for login check
	public boolean login() throws LoginException {
		NameCallback nameCallback = new NameCallback("Username");
		PasswordCallback passwordCallback = new PasswordCallback("Password",false);
		// Reset first so that a failed retry cannot keep an earlier success.
		authenticated = false;
		// Try to collect username/password
		try {
			callbackHandler.handle(new Callback[] { nameCallback,passwordCallback });
		} catch (Exception e) {
			throw new LoginException("Error logging in: "+e.toString());
		}
		// Get name and password from nameCallback and passwordCallback
		username = nameCallback.getName();
		password = String.valueOf(passwordCallback.getPassword());
		// Do a lookup for username and password
		try (RandomAccessFile raf = new RandomAccessFile(userFile, "r")) {
			String line = raf.readLine();
			while(line != null){
				// Split input
				String[] fields = line.trim().split("\\s+");
				if(fields.length == 2 ){
					fields[0] = fields[0].trim();
					fields[1] = fields[1].trim();
					if(username.equals(fields[0]) && password.equals(fields[1])){
						authenticated = true;
						break;
					}
				}
				line = raf.readLine();
			}
		} catch (Exception e) {
			throw new LoginException("Error logging in: "+e.toString());
		}
		// a wrong name or password fails the login, rather than having the module ignored
		if (authenticated == false) {
			throw new FailedLoginException("Wrong username or password");
		}
		return authenticated;
	}
	
	// Adds the user and its roles to the subject after a successful login
	public boolean commit() throws LoginException {
		// Returning false tells the login context this module took no part when its own login did
		// not succeed.
		if (authenticated == false) {
			return false;
		}
		try {
			// create UserPrincipal and add to Subject
			UserPrincipal p = new UserPrincipal(username);
			// The user goes into the public credentials, while the roles go into the principals.
			subject.getPublicCredentials().add(p);
			// Keep a record for logout
			publicCredentialsAdded.add(p);
		} catch (Exception e) {
			throw new LoginException();
		}
		
		try (RandomAccessFile raf = new RandomAccessFile(roleFile, "r")) {
			String line = raf.readLine();
			while(line != null){
				// Split input
				String[] fields = line.trim().split("\\s+");
				if(fields.length == 2 ){
					fields[0] = fields[0].trim();
					fields[1] = fields[1].trim();
					if(username.equals(fields[0])){
						// Roles are comma-separated with no spaces, because a space would make
						// more than two fields; "alice admin,user" gives two RolePrincipals.
						String[] roles = fields[1].split(",");
						for(int i=0; i<roles.length; i++)
						{
							// create RolePrincipals and add to Subject
							RolePrincipal p = new RolePrincipal(roles[i].trim());
							subject.getPrincipals().add(p);
							// Keep a record for logout
							principalsAdded.add(p);
						}
						// Only the first line for this user in the role file is used.
						break;
					}
				}
				line = raf.readLine();
			}
		} catch (Exception e) {
			throw new LoginException("Error logging in: "+e.toString());
		}		
		password=null;
		return true;
	}
	
	// Undoes the login by logging out
	public boolean abort() throws LoginException {
		// Abort reuses logout to undo whatever commit already added.
		logout();
		return true;
	}

	// called to logout
	public boolean logout() throws LoginException {
		username=null;
		password=null;
		authenticated = false;
		// Remove principals that were added
		if (principalsAdded != null && !principalsAdded.isEmpty()) {
			subject.getPrincipals().removeAll(principalsAdded);
			principalsAdded.clear();
		}
		// Remove public credentials that were added
		if (publicCredentialsAdded != null && !publicCredentialsAdded.isEmpty()) {
			subject.getPublicCredentials().removeAll(publicCredentialsAdded);
			publicCredentialsAdded.clear();
		}
		return true;
	}
}
