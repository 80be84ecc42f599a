// Stand-in for the maker's annotation library: a marker only.
package bratania.android.underdogs;

public @interface Nullable {
}
