/*
 * Read-only delivery address; Serializable, so one entry can be passed as a whole object.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;

/**
 * 收货地址；is_default 为 "1" 时是默认地址
 */
public class MyAddressBean implements Serializable {
    private int address_id;
    private String name;
    private String mob_phone;
    /**
     * area_info, area_id and city_id are strings; address_id is the only int.
     */
    private String area_info;
    private String address;
    private String area_id;
    private String city_id;
    /**
     * is_default is a string, so test it with "1".equals(getIs_default()), which is false for null
     * or any other value.
     */
    private String is_default;

    public int getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public String getMob_phone() {
        return mob_phone;
    }

    public String getArea_info() {
        return area_info;
    }

    public String getAddress() {
        return address;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getIs_default() {
        return is_default;
    }
}
