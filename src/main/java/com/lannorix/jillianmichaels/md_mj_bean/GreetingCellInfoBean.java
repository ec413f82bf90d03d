/*
 * Greeting card model typed GREETING at construction; it stores name, birthday, today and detail
 * URI strings and builds display names from the first and last names.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import android.text.TextUtils;

//Greeting card
public class GreetingCellInfoBean extends CardInfoBean {


    private String birthday;
    private String detailUri;
    private String firstName;
    private String lastName;
    private String today;

    public GreetingCellInfoBean() {
        setCellType(CellType.GREETING);
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDetailUri() {
        return detailUri;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToday() {
        return today;
    }

    /**
     * Joins the usable name parts with one space. A part counts as missing when it is null, empty
     * or the text "null" in any case. Example: first "Sam" and last "NULL" gives "Sam"; both
     * missing gives an empty string.
     */
    public String getUserName(){
        StringBuffer name = new StringBuffer();
        if(!TextUtils.isEmpty(firstName) && !firstName.equalsIgnoreCase("null")) {
            name.append(firstName);
        }

        if(!TextUtils.isEmpty(lastName) && !lastName.equalsIgnoreCase("null")){
            if(name.length() > 0) {
                name.append(" ");
            }
            name.append(lastName);
        }
        return name.length() > 0? name.toString():"";

    }

    /**
     * Prefers the first name and falls back to the last, with the same missing-part test as
     * getUserName; unlike that method it returns null, not an empty string, when neither name is
     * usable.
     */
    public String getUserSingleName(){
        if(!TextUtils.isEmpty(firstName) && !firstName.equalsIgnoreCase("null")) {
            return firstName;
        }
        if(!TextUtils.isEmpty(lastName) && !lastName.equalsIgnoreCase("null")){
            return lastName;
        }
        return null;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDetailUri(String detailUri) {
        this.detailUri = detailUri;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setToday(String today) {
        this.today = today;
    }
}
