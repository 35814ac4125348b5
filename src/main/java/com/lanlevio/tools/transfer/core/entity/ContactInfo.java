/*
 * Holds a contact's name, mobile number and first letter, all set by the constructor and left as
 * public, mutable fields.
 */
package com.lanlevio.tools.transfer.core.entity;

public class ContactInfo {

    public ContactInfo(String name, String mobile,String firstLetter){
        this.name = name;
        this.mobile = mobile;
        this.firstLetter = firstLetter;
    }

    public String name;
    public String mobile;
    public String firstLetter;
}
