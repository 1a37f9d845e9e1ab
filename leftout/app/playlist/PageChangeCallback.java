// Left out of app.playlist.PageChangeCallback: kind 2, the FragmentStateAdapter max-lifecycle
// enforcer branch of the library (androidx.viewpager2.adapter.FragmentStateAdapter's
// FragmentMaxLifecycleEnforcer, package-private in every served viewpager2). The program never
// constructs kind 2. Lines moved unchanged.

    // from onScrollStateChanged(int state), switch (kind):
            case 2:
                ((androidx.viewpager2.adapter.a_2) target).b(false);
                break;

    // from onSelected(int position), switch (kind):
            // kind 2 and any unknown kind land here. onScrolled has no such branch, so these kinds
            // ignore scroll offsets.
            default:
                ((androidx.viewpager2.adapter.a_2) target).b(false);
                break;
