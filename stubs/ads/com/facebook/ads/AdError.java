/* Stand-in for the ad service's SDK (com.facebook.ads), which is not rebuilt here: the members
 * that the app calls, answering with placeholder content. */
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {
    private final String errorMessage;

    /**
     * The message is the only field here; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
