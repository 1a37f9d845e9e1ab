package app.playlist;

// Library branch of app.playlist.PageChangeCallback: kind 2, the FragmentStateAdapter max-lifecycle
// enforcer (androidx.viewpager2.adapter.FragmentStateAdapter's FragmentMaxLifecycleEnforcer,
// package-private in every served viewpager2). The app never constructs it (HymnalTabsFragment
// builds kind 0). Moved here unchanged from src/main/java/app/playlist/PageChangeCallback.java.

public final class PageChangeCallback extends PageCallback {

    public void onScrollStateChanged(int state) {
        switch (kind) {
            case 2:
                ((androidx.viewpager2.adapter.a_2) target).b(false);
                break;
        }
    }

    public final void onSelected(int position) {
        switch (kind) {
            // kind 2 and any unknown kind land here. onScrolled has no such branch, so these kinds
            // ignore scroll offsets.
            default:
                ((androidx.viewpager2.adapter.a_2) target).b(false);
                break;
        }
    }
}
