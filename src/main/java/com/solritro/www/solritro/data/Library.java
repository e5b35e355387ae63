/*
 * Holds one book entry as four strings (id, name, cover and pdf), set once by the constructor and
 * read through getters.
 */
package com.solritro.www.solritro.data;

/**
 * A library book found by the search (search_library.php).
 */
public class Library {
    private String id, name, cover, pdf;

    public Library(String id, String name, String cover, String pdf) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.pdf = pdf;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCover() { return cover; }
    public String getPdf() { return pdf; }
}
