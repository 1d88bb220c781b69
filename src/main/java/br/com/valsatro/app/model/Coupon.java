/*
 * Holds one coupon's data as a serializable bean. It covers identity and title, discount type and
 * value, booking state, redemption code, links, cuisine, terms of use, and the offering company's
 * name, address, type, coordinates and distance. Nearly every member is a plain accessor. The only
 * logic is date handling: setStringDate keeps the raw text and also parses it into a Date, and
 * getStringDate reformats that raw text for display.
 */
package br.com.valsatro.app.model;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Model class representing a coupon
 */

public class Coupon implements Serializable {
    public static final String PARAM_COUPON = "coupon";

    //TYPES
    public static int TYPE_GIFT = 0;
    public static int TYPE_PERCENT_DISC = 1;
    public static int TYPE_VALUE_DISC = 2;

    private String title;
    private String id;
    private String type;
    private String value;
    private String promotionId;
    private String userId;
    private String status;
    /**
     * Raw date text exactly as passed to setStringDate, including any "T" separator; the parsed
     * value lives separately in date.
     */
    private String stringDate;
    private boolean booked;
    private String code; //coupon code
    private String imageURL;
    private String linkUrl;
    private String cuisine;

    private String companyName;
    private String companyAddress;
    private String companyType;
    private double companyLat;
    private double companyLongit;

    /**
     * Stored as given through setCompanyDistance; nothing in this class derives it from companyLat
     * and companyLongit.
     */
    private int companyDistance;

    private String termsOfUse;
    private Date date;


    /**
     * Only id and title are required; every other field keeps its Java default (null or 0) until a
     * setter runs, and booked is set to false explicitly.
     */
    public Coupon(String id, String title) {
        this.id = id;
        this.title = title;
        this.booked = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }
    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    /**
     * Replaces the stored address; it does not append to it.
     */
    public void addCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public double getCompanyLat(){ return this.companyLat; }
    public double getCompanyLongit(){ return this.companyLongit; }
    public void setCompanyDistance(int distance){ this.companyDistance = distance; }
    public int getCompanyDistance(){ return this.companyDistance; }

    public String getImageURL() {        return imageURL;    }

    public String getLinkUrl(){ return linkUrl; }

    public void setCompanyLocation(double lat, double lon) {
        this.companyLat = lat;
        this.companyLongit= lon;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBooked(boolean booked){
        this.booked = booked;
    }

    public boolean getBooked(){
        return this.booked;
    }

    public String getCuisine(){
        return this.cuisine;
    }

    public void setCuisine(String cuisine){
        this.cuisine = cuisine;
    }

    public void setLinkUrl(String url){
        this.linkUrl = url;
    }

    public String getCode(){
        return this.code;
    }

    public void setCode(String code){this.code = code;}

    public String getPromotionId() {
        return this.promotionId;
    }

    public void setPromotionId(String promotion_id) {
        this.promotionId = promotion_id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }


    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageURL(String url) {
        this.imageURL = url;
    }

    public void setStringDate(String date) {
        // The raw text is stored before the local parameter is rewritten below, so stringDate
        // keeps the original form even when parsing fails.
        this.stringDate = date;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Turns an ISO-style "T" between date and time into a space so the text matches the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            date = date.replace("T", " ");
            this.date = f.parse(date);
            Log.d("spike", "date = " + this.date.toString());
        } catch (Exception e){
            Log.d("spike", "date error: " + e.getMessage());
        }
    }

    public String getStringDate() {
        // Display form comes from the raw text, not from the parsed date field, so it works even
        // when setStringDate failed to parse the time part.
        return format(stringDate);
    }

    public String getTermsOfUse(){
        return this.termsOfUse;
    }

    public String getCompanyType() {
        return companyType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date){
        this.date = date;
    }

    /**
     * Parses only the leading yyyy-MM-dd part, because SimpleDateFormat.parse(String) ignores
     * trailing text, so "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-ddTHH:mm:ss" inputs both work. The same
     * formatter is then switched to dd/MM/yyyy for output. Any exception from parsing is
     * swallowed, and the input comes back unchanged.
     */
    private String format(String dateString){
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date date = f.parse(dateString);
            f.applyPattern("dd/MM/yyyy");
            return f.format(date);
        } catch (Exception ignored){}
        return dateString;
    }
}
