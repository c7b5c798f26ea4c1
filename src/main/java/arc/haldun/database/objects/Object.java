/*
 * Mutable holder with unchecked getters and setters; the id defaults to 0 and the name and date to
 * null until set.
 */
package arc.haldun.database.objects;

import arc.haldun.time.DateTime;

/**
 * What books and users share: id, name and the registration date.
 */
public abstract class Object {
    private int id;
    private String name;
    /**
     * Null until set; a DateTime built from null or an empty string also holds no date, and its
     * toString() is null.
     */
    private DateTime registrationDate;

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

    public DateTime getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(DateTime registrationDate) {
        this.registrationDate = registrationDate;
    }
}
