/*
 * Carries one caller between MySQLiteHelper and the list screen; every field is fixed at
 * construction except id, which stays 0 until setId is called.
 */
package com.daldelor.pranksanta;

/**
 * One stored caller: name, phone number, the drawable name of its picture, and a type that every
 * default caller has as 1. The id is the row id PrankDB gives it.
 */
public class CallItem {

    private int id;
    private String name;
    private String phone;
    /**
     * A drawable resource name, not an id; CreateOrChooseCallActivity turns it into an id with
     * getIdentifier.
     */
    private String image;
    private int type;

    public CallItem(String name, String phone, String image, int type) {
        this.name = name;
        this.phone = phone;
        this.image = image;
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }
}
