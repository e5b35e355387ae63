package com.solritro.www.solritro.data;

/**
 * A legal document found by the search (search_legal.php); id is its place in the answer.
 */
public class Legal {
    private String id, name, pdf;

    public Legal(String id, String name, String pdf) {
        this.id = id;
        this.name = name;
        this.pdf = pdf;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPdf() { return pdf; }
}
