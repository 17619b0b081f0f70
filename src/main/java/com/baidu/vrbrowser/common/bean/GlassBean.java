/*
 * Holds one set of glasses parameters in mutable fields behind paired accessors. isEquals is the
 * only method that reads many fields at once. It leaves out the select flag, so changing selection
 * never changes whether two beans compare equal.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * Plain holder for glasses parameters: an int id, a name, an int alignment and the rest as
 * doubles. Setters accept any value without checks. Unset numbers read as 0 and an unset name
 * reads as null.
 */
public class GlassBean {

    /**
     * id and alignment are compared as ints in isEquals. Every other numeric field is compared as
     * a double with ==.
     */
    private int id;
    private String name;
    private double inner;
    private double lower;
    private double offset;
    private double screenDistance;
    private int alignment;
    private double outer;
    private double separation;
    private double k1;
    private double k2;
    private double upper;
    /**
     * No method here assigns pic, so getPic returns the field as it stands, null by default.
     */
    private String pic;
    /**
     * Written only through setSelect and not read by any method here, isEquals included.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getOuter() {
        return outer;
    }

    public void setOuter(double outer) {
        this.outer = outer;
    }

    public double getUpper() {
        return upper;
    }

    public void setUpper(double upper) {
        this.upper = upper;
    }

    public double getInner() {
        return inner;
    }

    public void setInner(double inner) {
        this.inner = inner;
    }

    public double getLower() {
        return lower;
    }

    public void setLower(double lower) {
        this.lower = lower;
    }

    public double getSeparation() {
        return separation;
    }

    public void setSeparation(double separation) {
        this.separation = separation;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public double getScreenDistance() {
        return screenDistance;
    }

    public void setScreenDistance(double screenDistance) {
        this.screenDistance = screenDistance;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public double getK1() {
        return k1;
    }

    public void setK1(double k1) {
        this.k1 = k1;
    }

    public double getK2() {
        return k2;
    }

    public void setK2(double k2) {
        this.k2 = k2;
    }

    public String getPic() {
        return pic;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * True when the other bean describes the same glasses with the same parameters and picture.
     */
    public boolean isEquals(GlassBean other) {
        // Names and pictures use null-safe equals, so two null names match. Doubles use ==, so a
        // NaN in any of them makes a bean unequal even to itself, while 0.0 and -0.0 count as
        // equal. A null argument returns false instead of throwing. This method is separate from
        // Object.equals, so hash-based collections do not use it.
        return other != null && id == other.id && alignment == other.alignment
                && (name == null ? other.name == null : name.equals(other.name))
                && (pic == null ? other.pic == null : pic.equals(other.pic))
                && inner == other.inner && outer == other.outer && lower == other.lower
                && upper == other.upper && offset == other.offset
                && screenDistance == other.screenDistance && separation == other.separation
                && k1 == other.k1 && k2 == other.k2;
    }
}
