/*
 * Pairs a search query string with a flag saying whether it found a result. The query stays null
 * and the flag false until they are set.
 */
package com.welrimex.ST_opamps.model;

public class STCrossQuery {

    private boolean resultFound;
    private String query;

    public boolean isResultFound() {
        return resultFound;
    }

    public void setResultFound(boolean resultFound) {
        this.resultFound = resultFound;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
