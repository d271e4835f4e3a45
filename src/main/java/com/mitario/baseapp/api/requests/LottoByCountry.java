package com.mitario.baseapp.api.requests;

/**
 * The games (by extraData) offered to the users of one country code.
 */
public class LottoByCountry {
    private String abrev;
    private String[] gamesToCheck;

    public String getAbrev() {
        return abrev;
    }

    public String[] getGamesToCheck() {
        return gamesToCheck;
    }
}
