/*
 * Holds a pickup notice template: courier company, pickup location and contact phone. It is stored
 * in the xUtils "Template" table. `create` fills it from JSON keys with different names. `format`
 * and `formatHtml` put the three values into the same fixed Chinese message, as plain text or as
 * HTML.
 */
package com.lanrinex.express.model.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Template")
public class Template {
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "company")
    private String company;
    @Column(name = "location")
    private String location;
    @Column(name = "phoneNumber")
    private String phoneNumber;

    /**
     * Maps "name" to company, "address" to location and "mobile" to phoneNumber; any missing key
     * throws JSONException.
     */
    public static Template create(JSONObject jsonObject) throws JSONException {
        Template template = new Template();
        template.id = jsonObject.getString("id");
        template.company = jsonObject.getString("name");
        template.location = jsonObject.getString("address");
        template.phoneNumber = jsonObject.getString("mobile");
        return template;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Inserts company, location and phone in that order. For example, company "A", location "B"
     * and phone "C" give "A:请到B领取快递,如不方便领取,请致电C.". A null field appears as the text null.
     */
    public String format() {
        return String.format("%s:请到%s领取快递,如不方便领取,请致电%s.", company, location, phoneNumber);
    }

    /**
     * Produces the same sentence as `format`, with each of the three values wrapped in red,
     * underlined font tags. The styling appears only where the text is rendered as HTML.
     */
    public String formatHtml() {
        return String.format("<font color=\"red\"><u>%s</u></font>:请到<font color=\"red\"><u>%s</u></font>领取快递,如不方便领取,请致电<font color=\"red\"><u>%s</u></font>.", company, location, phoneNumber);
    }
}
