// Stand-in for the maker's annotation library: documents an extra's data type and direction.
package bratania.android.underdogs;

public @interface Param {

    Class<?>[] dataTypes();

    Type type();

    enum Type {
        IN_OUT
    }// Type

}// Param
