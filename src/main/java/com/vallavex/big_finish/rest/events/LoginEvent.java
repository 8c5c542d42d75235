/*
 * Names the login events by subclassing the shared event shapes. The request event carries an
 * email and password, the done event carries a token and an int, and the error event carries a
 * message and an error type. The expired-token event carries nothing.
 */
package com.vallavex.big_finish.rest.events;

public class LoginEvent extends BaseNetworkEvent {

    /**
     * Adds nothing to OnFailed, but its own class lets login failures be told apart by type from
     * other failures.
     */
    public static class OnError extends BaseNetworkEvent.OnFailed {
        public OnError(String message, int typeOfError) {
            super(message, typeOfError);
        }
    }

    /**
     * The request parameters travel as the event's request, read back through getRequest.
     */
    public static class OnLoginRequest extends BaseNetworkEvent.OnStart<LoginEvent.LoginRequestParameters> {
        public OnLoginRequest(LoginEvent.LoginRequestParameters params) {
            super(params);
        }
    }

    /**
     * The result travels as the payload, read back through getPayload.
     */
    public static class OnLogin extends BaseNetworkEvent.OnDone<LoginEvent.LoginResultParameters> {
        public OnLogin(LoginEvent.LoginResultParameters payload) {
            super(payload);
        }
    }

    /**
     * Posted when the server rejects the stored token, or there is none; it carries nothing.
     */
    public static class OnTokenExpired {
    }

    public static class LoginRequestParameters {
        private String email;
        private String password;

        /**
         * Both values are stored as given, with no check on null or empty strings.
         */
        public LoginRequestParameters(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class LoginResultParameters {
        private String token;
        /**
         * The request handler passes the customer id here.
         */
        private int subscriptionLevel;

        /**
         * The int is stored unchanged, with no range check; it comes back from
         * getSubscriptionLevel.
         */
        public LoginResultParameters(String token, int subscriptionLevel) {
            this.token = token;
            this.subscriptionLevel = subscriptionLevel;
        }

        public String getToken() {
            return token;
        }

        public int getSubscriptionLevel() {
            return subscriptionLevel;
        }
    }
}
