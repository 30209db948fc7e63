/*
 * Lets the host supply the policy addresses and react to the user's choice.
 */
package com.ijoysoft.privacy;

public interface PrivacyPolicyCallback {

    PrivacyPolicyParams getPrivacyPolicyParams();

    void onAgree();

    void onRefuse();
}
