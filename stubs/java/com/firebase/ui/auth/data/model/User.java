// Stand-in for FirebaseUI Auth (firebase-ui-auth) User: the provider, email and name of the user a
// sign-in answered with.
package com.firebase.ui.auth.data.model;

/**
 * Unlike the library's User, no phone number or photo is kept.
 */
public class User {
    private final String providerId;
    private final String email;
    private final String name;

    private User(String providerId, String email, String name) {
        this.providerId = providerId;
        this.email = email;
        this.name = name;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private final String providerId;
        private final String email;
        private String name;

        public Builder(String providerId, String email) {
            this.providerId = providerId;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public User build() {
            return new User(providerId, email, name);
        }
    }
}
