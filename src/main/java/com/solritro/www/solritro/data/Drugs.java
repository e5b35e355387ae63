/*
 * Keeps one drug entry as thirteen strings that are set only by the constructor and read through
 * getters, and lets it travel between Android components as a Parcelable. writeToParcel writes the
 * fields in one fixed order, and the Parcel constructor reads them back into the main constructor
 * in that same order. The field list in both places and the parameter list must therefore change
 * together.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drug of the library (drugs.php, search_drug.php); thumb is the picture's full URL.
 */
public class Drugs implements Parcelable {
    private String category, som, brand, company, ingredient, dosage_price, description, dossage, indication,
            contra_indication, drug_interaction, precaution, thumb;

    public Drugs(String category, String som, String brand, String company, String ingredient, String dosage_price,
                 String description, String dossage, String indication, String contra_indication,
                 String drug_interaction, String precaution, String thumb) {
        this.category = category;
        this.som = som;
        this.brand = brand;
        this.company = company;
        this.ingredient = ingredient;
        this.dosage_price = dosage_price;
        this.description = description;
        this.dossage = dossage;
        this.indication = indication;
        this.contra_indication = contra_indication;
        this.drug_interaction = drug_interaction;
        this.precaution = precaution;
        this.thumb = thumb;
    }

    protected Drugs(Parcel in) {
        // Java evaluates arguments left to right, so these thirteen reads fill the parameters in
        // order: the first string read becomes category and the thirteenth becomes thumb.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    /**
     * Android finds this static field by its name CREATOR to rebuild Drugs objects from a Parcel
     * and to make arrays of them.
     */
    public static final Creator<Drugs> CREATOR = new Creator<Drugs>() {
        @Override
        public Drugs createFromParcel(Parcel in) {
            return new Drugs(in);
        }

        @Override
        public Drugs[] newArray(int size) {
            return new Drugs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the constructor's parameter order; moving or adding a field here
        // alone shifts every later value into the wrong field. A null field is written as a null
        // string and read back as null.
        for (String s : new String[]{category, som, brand, company, ingredient, dosage_price, description, dossage,
                indication, contra_indication, drug_interaction, precaution, thumb}) {
            dest.writeString(s);
        }
    }

    public String getCategory() { return category; }
    public String getSom() { return som; }
    public String getBrand() { return brand; }
    public String getCompany() { return company; }
    public String getIngredient() { return ingredient; }
    public String getDosage_price() { return dosage_price; }
    public String getDescription() { return description; }
    public String getDossage() { return dossage; }
    public String getIndication() { return indication; }
    public String getContra_indication() { return contra_indication; }
    public String getDrug_interaction() { return drug_interaction; }
    public String getPrecaution() { return precaution; }
    public String getThumb() { return thumb; }
}
