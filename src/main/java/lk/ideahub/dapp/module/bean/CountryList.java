/*
 * Wraps the countryList JSON array so Gson builds it as an ArrayList of Country; the list stays
 * null when the key is absent.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryList {

    @SerializedName("countryList")
    private ArrayList<Country> countryList;

    public ArrayList<Country> getCountryList() {
        return countryList;
    }
}
