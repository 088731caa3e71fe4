/*
 * Groups a list of STPackage entries under one category with a name, a description and an image
 * text, filled either by the four-argument constructor or through the setters.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STPackageCategory {
    private String name;
    private String description; //description of the package category
    private String image; //image of the package category
    private List<STPackage> packageList; //list of packages in this category

    /**
     * Leaves all four fields null, so getPackageList returns null rather than an empty list until
     * a list is set.
     */
    public STPackageCategory(){};
    public STPackageCategory(String name, String description, String image, List<STPackage> packageList){
        this.name = name;
        this.description = description;
        this.image = image;
        this.packageList = packageList;
    }

    public String getName(){return this.name;}
    public void setName(String name){this.name = name;}

    public String getDescription(){return this.description;}
    public void setDescription(String description){this.description = description;}

    /**
     * The list is stored and returned as is, not copied.
     */
    public List<STPackage> getPackageList(){return this.packageList;}
    public void setPackageList(List<STPackage> packageList){this.packageList = packageList;}

    public String getImage(){return this.image;}
    public void setImage(String image){this.image = image;}

}
