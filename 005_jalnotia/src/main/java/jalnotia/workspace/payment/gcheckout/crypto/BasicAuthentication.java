/*
 * Builds an HTTP Basic Authorization header from a user and password, and checks an incoming
 * header against the same pair. Both directions use getEncodedCredentials, so a header from
 * getHeader always passes checkHeader on an instance with the same user and password.
 */
package jalnotia.workspace.payment.gcheckout.crypto;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Builds and checks HTTP basic authentication headers.
 */

public class BasicAuthentication {

    Logger logger = Logger.getLogger(BasicAuthentication.class);
    
    private String user;

    private String password;

    public BasicAuthentication(String user, String password)
    {
	this.user = user;
	this.password = password;
    }

    public String getHeader()
    {
	return "Basic " + getEncodedCredentials();
    }
    
    public boolean checkHeader(String authStr)
    {
	/* example auth string: "Basic <base64 of user:password>"  */
	
	if (authStr == null) {
	    logger.info("Authentication failed: No authentication string");
	    return false;
	}
	
	// Splitting on runs of whitespace accepts extra spaces between scheme and token; any tokens
	// after the second are ignored.
	String[] split = authStr.split("\\s+");
	if(split.length < 2) {
	    logger.info("Authentication failed: Malformed authentication string");

	    return false;
	}

	if (!split[0].trim().toLowerCase().equals("basic")) {
	    logger.info("Authentication failed: Not basic authentication string, it starts with " + split[0]);
	    return false;
	}

	// The scheme match ignores case but the token must match exactly, e.g. "basic dTpw" passes for
	// user "u" and password "p".
	boolean result = (split[1].trim().equals(getEncodedCredentials()));

	if (!result) {
	    logger.info("Authentication failed: Invalid credentials");
	    return false;
	} else {
	    logger.info("Authentication succeeded");
	    return true;
	}
    }
    
    private String getEncodedCredentials()
    {
	return new String(Base64.encodeBase64( (user + ":" + password).getBytes()));
    }
    
}
