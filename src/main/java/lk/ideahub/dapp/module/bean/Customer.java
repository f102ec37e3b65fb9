/*
 * Carries a customer's id, first and last name, primary phone and email. Each value is a string
 * bound by Gson to the JSON key of the same name, and callers fill the values through the setters,
 * for example before the object is serialized into a request.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class Customer {

    @SerializedName("customerId")
    private String customerId;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    /**
     * The phone is stored as text, so leading zeros or a plus sign are kept exactly as given.
     */
    @SerializedName("phone1")
    private String phone1;
    @SerializedName("email")
    private String email;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
