package com.welrimex.ST_opamps.model;

/**
 * One package of the "packages" table: its name and its HTML description. Ordered by name.
 */
public class STPackage implements Comparable<STPackage> {

    private String name;
    private String data;

    public STPackage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int compareTo(STPackage other) {
        return name.compareTo(other.getName());
    }
}
