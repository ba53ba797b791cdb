// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the data read from a resident ID card.
package com.zenridex.tps550.api.idcard;

import java.io.Serializable;

public class IdentityMsg implements Serializable {
    private String name;
    private String sex;
    private String nation;
    /** birth date, yyyyMMdd */
    private String born;
    private String address;
    /** ID number */
    private String no;
    /** issuing authority */
    private String apartment;
    /** validity, yyyy.MM.dd-yyyy.MM.dd (or yyyy.MM.dd-长期), as the app parses it */
    private String period;
    /** the card's photo as an encoded image (null if none) */
    private byte[] head_photo;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getNation() { return nation; }
    public void setNation(String nation) { this.nation = nation; }
    public String getBorn() { return born; }
    public void setBorn(String born) { this.born = born; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getNo() { return no; }
    public void setNo(String no) { this.no = no; }
    public String getApartment() { return apartment; }
    public void setApartment(String apartment) { this.apartment = apartment; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public byte[] getHead_photo() { return head_photo; }
    public void setHead_photo(byte[] head_photo) { this.head_photo = head_photo; }
}
