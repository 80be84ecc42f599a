package app.fragments;

public class AudioEffectsFragment extends BaseFragment {

    public static void startActivity(android.content.Context context) {
    }

}// AudioEffectsFragment
