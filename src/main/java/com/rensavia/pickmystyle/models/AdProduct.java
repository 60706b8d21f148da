/*
 * Holder of an advertised product's id, company, image, description and link. It has getters only,
 * so its fields are set from outside the class.
 */
package com.rensavia.pickmystyle.models;

/**
 * A product advertised in the style feed's ad row.
 */
public class AdProduct {
    private int id;
    private String company;
    private String image;
    private String description;
    private String link;

    public int getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
