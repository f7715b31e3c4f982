/*
 * Stand-in for Google's App Indexing API: an action on a Thing, as AppIndexApi logs it.
 */
package com.google.android.gms.appindexing;

public final class Action {
    public static final String TYPE_VIEW = "ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "CompletedActionStatus";

    private final String type;
    private final Thing object;
    private final String status;

    private Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " " + object + " " + status;
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * Unlike the real Action.Builder, which throws when setObject was not called, this build
         * accepts a null object.
         */
        public Action build() {
            return new Action(type, object, status);
        }
    }
}
