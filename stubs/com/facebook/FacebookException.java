// Stands in for the Facebook SDK's com.facebook.FacebookException: why a login failed.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
