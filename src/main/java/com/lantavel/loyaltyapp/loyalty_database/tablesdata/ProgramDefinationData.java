/*
 * Mutable holder for one program definition row: id, type, description, visit, value and the from
 * and to dates, all as plain strings with no date or number parsing. The constructor sets each
 * field from its argument in declaration order, and each getter and setter pair reads or replaces
 * one field. toString gives the id alone.
 */
package com.lantavel.loyaltyapp.loyalty_database.tablesdata;

public class ProgramDefinationData
{
    String id;
    String progType;
    String progDesc;
    String visit;
    String value;
    String fromDate;
    String toDate;

    public ProgramDefinationData(String id,String progtype,String progdesc,String visit,String value,String fromdate,String todate)
    {
        this.id = id;
        progType = progtype;
        progDesc = progdesc;
        this.visit = visit;
        this.value = value;
        fromDate = fromdate;
        toDate = todate;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProgtype() {
        return progType;
    }

    public void setProgtype(String progtype) {
        progType = progtype;
    }

    public String getProgdesc() {
        return progDesc;
    }

    public void setProgdesc(String progdesc) {
        progDesc = progdesc;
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
        return fromDate;
    }

    public void setFromdate(String fromdate) {
        fromDate = fromdate;
    }

    public String getTodate() {
        return toDate;
    }

    public void setTodate(String todate) {
        toDate = todate;
    }

    /**
     * Returns only the id text, so the id must be set: with a null id, the toString call on
     * getId() throws NullPointerException.
     */
    @Override
    public String toString()
    {
        return getId().toString();
    }
}
