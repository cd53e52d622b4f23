/*
 * Holds the JSON fields of the server's welcome and upload replies; Gson fills them by reflection
 * because there are no setters, and absent fields stay false or null.
 */
package com.elraro.mywork.bean;

public class WelcomeBean {

    private boolean status;

    private String weburl;

    private String webkey;

    private String info;

    private String list;

    public boolean isStatus() {
        return status;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getWebkey() {
        return webkey;
    }

    public String getInfo() {
        return info;
    }

    public String getList() {
        return list;
    }
}
