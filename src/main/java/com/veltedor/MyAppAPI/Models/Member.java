package com.veltedor.MyAppAPI.Models;

import java.util.LinkedHashMap;
import java.util.Map;

public class Member {
    public int id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public int checkInCheckOutPinCode;
    /**
     * Communication setting name to whether it is on.
     */
    public Map<String, Boolean> communicationSettings = new LinkedHashMap<>();
}
