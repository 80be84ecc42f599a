package app.fragments;

import bratania.android.fad7.Fad7;

public class RatingFragment extends Fad7 {
}// RatingFragment
