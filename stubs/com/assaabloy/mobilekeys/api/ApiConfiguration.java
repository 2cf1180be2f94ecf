// Stand-in for the vendor's lock SDK: the application's configuration.
package com.assaabloy.mobilekeys.api;

public final class ApiConfiguration {

    final String applicationId;

    private ApiConfiguration(Builder builder) {
        applicationId = builder.applicationId;
    }

    public static final class Builder {
        private String applicationId = "";

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        // The description is shown nowhere on this stand-in.
        public Builder setApplicationDescription(String applicationDescription) {
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
