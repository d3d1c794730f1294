/*
 * Mutable holder for one issuance row: id, customer name, card number, program type, visit, value
 * and isRequired, all kept as plain strings. The constructor fills every field and each getter and
 * setter reads or replaces one field, with no parsing, validation or copying.
 */
package com.lantavel.loyaltyapp.loyalty_database.tablesdata;

public class IssuanceData
{
    String id;
    String customerName;
    String cardNumber;
    String programType;
    String visit;
    String value;
    String isRequired;

    /**
     * Arguments follow the field declaration order. Any of them may be null and is stored as
     * given, so callers must check values such as visit before parsing them.
     */
    public IssuanceData(String id,String customername,String cardnumber,String programtype,String visit,String value,String isrequired)
    {
        this.id = id;
        customerName = customername;
        cardNumber = cardnumber;
        programType = programtype;
        this.visit = visit;
        this.value = value;
        isRequired = isrequired;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomername() {
        return customerName;
    }

    public void setCustomername(String customername) {
        customerName = customername;
    }

    public String getProgramtype() {
        return programType;
    }

    public void setProgramtype(String programtype) {
        programType = programtype;
    }

    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIsrequired() {
        return isRequired;
    }

    public void setIsrequired(String isrequired) {
        isRequired = isrequired;
    }

    public String getCardnumber() {
        return cardNumber;
    }

    public void setCardnumber(String cardnumber) {
        cardNumber = cardnumber;
    }

}
