/*
 * Holds one location fix plus its geocoded address as plain fields. initGps fills them in one step
 * from an Intent's string extras, and they can then be read and changed through the getters and
 * setters. Coordinates, time, radius and the text fields stay as the raw strings sent, while the
 * error, country and city codes are parsed to int, with 9999 standing in for an absent value.
 * toString joins every field into one bracketed line.
 */
package com.tormerix.define;

import android.content.Intent;

public class GpsSource {
    /**
     * Kept as a string exactly as received, with no numeric parsing or range check, so null means
     * the extra was absent.
     */
    private String latitude;
    private String lontitude;
    private String time;
    private String radius;
    /**
     * The three int codes never hold null because initGps turns an absent extra into 9999. As a
     * result, a missing code cannot be told apart from a sender that really sent 9999.
     */
    private int errorCode;
    private int CountryCode;
    private String Country;
    private String province;
    private int CityCode;
    private String city;
    private String District;
    private String Street;
    private String addr;
    private String addrDescribe;
    private String Poi;
    private String describe;
    private String msg;

    /***
     * 对Intent解析,获取其传递的gps信息
     * @param intent 传递过来Intent
     */
    public void initGps(Intent intent) {
        // getStringExtra returns null for a missing key, and also when the key holds a non-String
        // value such as an int put with putExtra, so any of these fields may end up null.
        String saddr = intent.getStringExtra("addr");
        String sCountry = intent.getStringExtra("Country");
        String latitude = intent.getStringExtra("latitude");
        String lontitude = intent.getStringExtra("lontitude");
        String time = intent.getStringExtra("time");
        String radius = intent.getStringExtra("radius");
        String msg = intent.getStringExtra("msg");


        // 缺失的编码使用默认值 9999
        String errorCode = intent.getStringExtra("errorCode");
        if (errorCode == null)
            errorCode = "9999";
        String countryCode = intent.getStringExtra("countryCode");
        if (countryCode == null)
            countryCode = "9999";
        // Keys are case-sensitive and differ in style: the country code is read from countryCode
        // but the city code from citycode.
        String cityCode = intent.getStringExtra("citycode");
        if (cityCode == null)
            cityCode = "9999";
        this.setLatitude(latitude);
        this.setLontitude(lontitude);
        this.setTime(time);
        this.setRadius(radius);
        this.setMsg(msg);
        // Integer.parseInt throws NumberFormatException on non-numeric text. It runs after the
        // first five setters, so a bad code leaves latitude through msg updated and every later
        // field unchanged. Example: an absent errorCode gives 9999, and "0" gives 0.
        this.setErrorCode(Integer.parseInt(errorCode));
        this.setCountryCode(Integer.parseInt(countryCode));
        this.setCountry(sCountry);
        this.setCityCode(Integer.parseInt(cityCode));
        this.setCity(intent.getStringExtra("city"));
        this.setDistrict(intent.getStringExtra("District"));
        this.setStreet(intent.getStringExtra("Street"));
        this.setAddr(saddr);
        this.setProvince(intent.getStringExtra("Province"));
        // Describe with a capital D fills addrDescribe, while lowercase describe on the next line
        // fills describe, so the two keys carry separate values.
        this.setAddrDescribe(intent.getStringExtra("Describe"));
        this.setPoi(intent.getStringExtra("Poi"));
        this.setDescribe(intent.getStringExtra("describe"));
    }


    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints every field, with absent strings shown as the text null and the int codes as
        // numbers, so a defaulted code appears as 9999.
        return "GpsSource [latitude=" + latitude + ", lontitude=" + lontitude
                + ", time=" + time + ", radius=" + radius + ", errorCodes="
                + errorCode + ", CountryCode=" + CountryCode + ", Country="
                + Country + ", province=" + province + ", CityCode="
                + CityCode + ", city=" + city + ", District=" + District
                + ", Street=" + Street + ", addr=" + addr + ", addrDescribe="
                + addrDescribe + ", Poi=" + Poi + ", describe=" + describe
                + ", msg=" + msg + "]";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(int countryCode) {
        CountryCode = countryCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getCityCode() {
        return CityCode;
    }

    public void setCityCode(int cityCode) {
        CityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrDescribe() {
        return addrDescribe;
    }

    public void setAddrDescribe(String addrDescribe) {
        this.addrDescribe = addrDescribe;
    }

    public String getPoi() {
        return Poi;
    }

    public void setPoi(String poi) {
        Poi = poi;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }


}
