package app.fragments;

public class SchedulesFragment extends BaseFragment {

    public static void startActivityAsEditor(android.content.Context context) {
    }

}// SchedulesFragment
