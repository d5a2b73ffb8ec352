package net.belmeren.futcardmania;

/**
 * One row of the country picker: the lower-case ISO code that names its flag drawable, and the
 * name shown. Sorted by that name.
 */
public class Country implements Comparable<Country> {

    private String code;
    private String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Country other) {
        return name.compareTo(other.name);
    }
}
