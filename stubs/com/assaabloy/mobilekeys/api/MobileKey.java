// Stand-in for the vendor's lock SDK: a key held by the endpoint.
package com.assaabloy.mobilekeys.api;

import java.util.Calendar;
import java.util.UUID;

public final class MobileKey {

    private static int cardNumbers;

    private final Identifier identifier = new Identifier(UUID.randomUUID().toString());
    private final String cardNumber;
    private final String label;
    private final Calendar beginDate;
    private final Calendar endDate;
    boolean activated = true;

    /** A key as the credential server issues it, valid from beginDate to endDate. */
    public MobileKey(String label, Calendar beginDate, Calendar endDate) {
        synchronized (MobileKey.class) {
            cardNumber = String.valueOf(++cardNumbers);
        }
        this.label = label;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public static final class Identifier {
        private final String value;

        Identifier(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getLabel() {
        return label;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getType() {
        return "SEOS";
    }

    public String getIssuer() {
        return "credential server stand-in";
    }

    // This back end gives keys no external id and no configuration or readback address.
    public String getExternalId() {
        return null;
    }

    public String getConfigurationURL() {
        return null;
    }

    public String getReadbackURL() {
        return null;
    }
}
