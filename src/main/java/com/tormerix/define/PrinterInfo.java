/*
 * Holds one printer's type code, name, MAC and id as plain mutable fields, and gives two string
 * forms of them for logging.
 */
package com.tormerix.define;

public class PrinterInfo {
    int type;
    String name;
    String mac;
    int id;

    /**
     * Type codes 1 to 4 for the type field; setType does not check that a value is one of them.
     */
    public static final int PRINTER_TYPE_THERMO = 1;
    public static final int PRINTER_TYPE_OPTICAL = 2;
    public static final int PRINTER_TYPE_DIGITAL = 3;
    public static final int PRINTER_TYPE_BLUETOOTH = 4;

    @Override
    public String toString() {
        return "PrinterInfo [type=" + type + ", name=" + name + ", mac="
                + mac + ", id=" + id + "]";
    }
    
    /**
     * Gives the same four fields as toString in a different order and bracket format, with the
     * name first.
     */
    public String toNormalString(){
    	return "PrinterName:["+name+"]"+
    			" type:["+type+"]"+" id:["+id+"]"+" mac:["+mac+"]";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
