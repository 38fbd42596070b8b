/*
 * Runs one console login against the JAASLogin configuration entry. It prints the user name found
 * among the subject's public credentials and each role principal, then logs out and prints what is
 * left in the subject.
 */
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import com.sun.security.auth.callback.TextCallbackHandler;

import edu.lormedex.sr.jaaslogin.RolePrincipal;
import edu.lormedex.sr.jaaslogin.UserPrincipal;

// plays the host's part: logs in through the JAASLogin entry, shows the subject, logs out
public class Login {
	public static void main(String[] args) {
		try {
			// The entry is looked up in the JVM's default login configuration, and
			// TextCallbackHandler asks for the name and password on the terminal.
			LoginContext context = new LoginContext("JAASLogin", new TextCallbackHandler());
			context.login();
			Subject subject = context.getSubject();
			for (UserPrincipal user : subject.getPublicCredentials(UserPrincipal.class)) {
				System.out.println("user: " + user.getName());
			}
			for (RolePrincipal role : subject.getPrincipals(RolePrincipal.class)) {
				System.out.println("role: " + role.getName());
			}
			context.logout();
			System.out.println("after logout: " + subject.getPrincipals().size() + " principals, "
				+ subject.getPublicCredentials().size() + " public credentials");
		} catch (LoginException e) {
			System.out.println("refused: " + e.getMessage());
		}
	}
}
