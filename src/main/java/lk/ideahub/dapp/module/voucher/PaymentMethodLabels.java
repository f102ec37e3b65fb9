/*
 * Holds fixed display labels for payment methods as private strings set inline, readable through
 * getters; nothing in the class changes them after construction.
 */
package lk.ideahub.dapp.module.voucher;

public class PaymentMethodLabels {

    private String cash = "Cash";
    private String creditDebitCard = "Credit/Debit Card";
    private String ezCash = "eZ Cash";
    private String starPoints = "Star Points";
    private String dialogBill = "Dialog Bill";
    private String openIpg = "Open IPG";

    public String getEzCash() {
        return ezCash;
    }

    public String getStarPoints() {
        return starPoints;
    }

    public String getDialogBill() {
        return dialogBill;
    }

    public String getOpenIpg() {
        return openIpg;
    }

}
