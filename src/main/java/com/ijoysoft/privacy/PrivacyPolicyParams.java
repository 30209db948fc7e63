/*
 * Holds the two policy addresses: the default one and the one shown when the locale's language is
 * Chinese.
 */
package com.ijoysoft.privacy;

public class PrivacyPolicyParams {

    private String policyUrl;
    private String chinesePolicyUrl;

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getChinesePolicyUrl() {
        return chinesePolicyUrl;
    }

    public void setChinesePolicyUrl(String chinesePolicyUrl) {
        this.chinesePolicyUrl = chinesePolicyUrl;
    }
}
