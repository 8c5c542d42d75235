package com.vallavex.big_finish.rest.events;

/**
 * Shapes shared by the network events: a start carrying the request, a result carrying its
 * payload, and a failure carrying a message and an error type.
 */
public class BaseNetworkEvent {

    public static class OnStart<T> {
        private final T mRequest;

        public OnStart(T request) {
            mRequest = request;
        }

        public T getRequest() {
            return mRequest;
        }
    }

    public static class OnDone<T> {
        private final T mPayload;

        public OnDone(T payload) {
            mPayload = payload;
        }

        public T getPayload() {
            return mPayload;
        }
    }

    public static class OnFailed {
        private final String mMessage;
        private final int mTypeOfError;

        public OnFailed(String message, int typeOfError) {
            mMessage = message;
            mTypeOfError = typeOfError;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getTypeOfError() {
            return mTypeOfError;
        }
    }
}
