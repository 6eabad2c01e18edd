/*
 * Organization data as the server sends it: contact details, product, feature switches, locations,
 * sponsors and a name-to-value feature map. sponsorCategories starts empty and is filled later by
 * a separate request. features may stay null, which getFeatureValue handles.
 */
package com.veltedor.MyAppAPI.Models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Organization {
    public int id;
    public String name;
    public String description;
    public String address;
    public String phone;
    public String email;
    public String website;
    public Product product;
    public boolean isFaceRecognitionEnabled;
    public boolean isDocumentCenterEnabled;
    public boolean isCheckInCheckOutEnabled;
    public List<Location> locations;
    /**
     * Filled by OrganizationManager.getOrganizationSponsors.
     */
    public List<SponsorCategory> sponsorCategories = new ArrayList<>();
    public Map<String, String> features;

    /**
     * The value of the named feature, or null when the organization doesn't set it.
     */
    public String getFeatureValue(String name) {
        // For example, features {"x": "1"} gives "1" for "x" and null for any other name; with no
        // map at all the result is null too.
        return features == null ? null : features.get(name);
    }

    public static class Location {
        public String name;
        public String address;
    }

    public static class SponsorCategory {
        public String name;
        public List<Sponsor> sponsors;
    }

    public static class Sponsor {
        public String name;
        public String url;
    }
}
