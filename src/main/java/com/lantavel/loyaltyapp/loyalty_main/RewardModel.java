/*
 * Holds one loyalty program as plain strings: type, code, description, visit count, value, date
 * range and cust_name. Being Serializable lets ProgramEditDelete pass it in an Intent extra to the
 * Visit, Value and VisitValue screens.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import java.io.Serializable;

public class RewardModel implements Serializable {

    String programType;
    String progcode;
    String progdesc;
    String visit;
    String value;
    String fromdate;
    String todate;
    /**
     * ProgramEditDelete fills this with the raw, undecoded description, while progdesc holds the
     * URL-decoded form.
     */
    String cust_name;

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getProgdesc() {
        return progdesc;
    }

    public void setProgdesc(String progdesc) {
        this.progdesc = progdesc;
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

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getProgcode() {
        return progcode;
    }

    public void setProgcode(String progcode) {
        this.progcode = progcode;
    }

}
