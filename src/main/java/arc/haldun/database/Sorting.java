package arc.haldun.database;

/**
 * The order of MariaDB.selectBook: getStringValue() is what follows ORDER BY.
 */
public enum Sorting {
    NAME("name");

    private final String stringValue;

    Sorting(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
