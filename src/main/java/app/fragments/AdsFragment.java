/*
 * A BaseFragment subclass that adds no members of its own.
 */
package app.fragments;

public class AdsFragment extends BaseFragment {
}// AdsFragment
