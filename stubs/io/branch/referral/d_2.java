// Stand-in for Branch's BranchError (shrunk name io.branch.referral.d_2; the Branch SDK is not
// served by the registry): why a Branch request failed; a() is its message.
package io.branch.referral;

public class d_2 {

    private final String message;

    d_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
