/*
 * Stand-in for the User Messaging Platform (com.google.android.ump), the consent service: the
 * library's published names, with only the members this app calls. Consent is required where the
 * device's region is in the EEA or the UK; the privacy options form is a plain dialog.
 */
package com.google.android.ump;

public interface ConsentInformation {
    int getConsentStatus();

    @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }
}
