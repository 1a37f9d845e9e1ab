/*
 * Multi-role helper whose single target2 field holds a different object depending on the
 * constructor, with inProgress acting as each role's guard or setting. target2 is a direction
 * heuristic for isRtlText, a SparseBooleanArray for put and build, a main-looper Handler for post,
 * a StringBuilder for b, an H_2 for a and f, a BottomSheetBehavior for e, or a BroadcastReceiver
 * on the static instance. Each method casts target2 to its own type, so calling one whose type
 * target2 does not hold throws ClassCastException.
 */
package ui.compat;

import P5.N_2;

import R.J0_2;
import R.M0_2;

import J.c_2;

import app.events.DownloadAdminListener;
import app.events.EventSink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.t_2;
import com.google.android.gms.internal.firebase_auth_api.zzait;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import h.H_2;

import j5.q;

import m.l_2;
import m.v_2;
import m.w_2;

import v2.A_2;
import v2.DownloadTask;

public final class MultiHelper implements q, DownloadAdminListener, w_2 {
    /**
     * Shared instance read by unregisterReceiver, which dereferences it without a check, so it
     * must be set first.
     */
    public static MultiHelper instance;
    public Object target2;
    public boolean inProgress;

    /**
     * Stores the heuristic in target2 through the Object constructor and keeps rtl in inProgress
     * as isRtlText's fallback result.
     */
    public MultiHelper(DirectionHeuristic heuristic, boolean rtl) {
        this(heuristic);
        inProgress = rtl;
    }

    public static N_2 fromIntent(final Intent intent) {
        t_2.h(intent);
        byte[] byteArrayExtra = intent.getByteArrayExtra("com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST");
        return N_2.e(((zzait) (byteArrayExtra == null ? null : b.a_2.g(byteArrayExtra, zzait.CREATOR))).zzc(true));
    }

    public MultiHelper(Object object) {
        this.target2 = object;
    }

    /**
     * Clears inProgress, unregisters any stored receiver through t0.b_2.a(context).d, then drops
     * it, so a second call skips the unregister step.
     */
    public static void unregisterReceiver(final Context context) {
        MultiHelper.instance.inProgress = false;
        if (MultiHelper.instance.target2 != null) {
            t0.b_2.a(context).d((BroadcastReceiver)MultiHelper.instance.target2);
        }
        MultiHelper.instance.target2 = null;
    }

    @Override
    public void a(
            final l_2 menu,
            final boolean inProgress) {
        // Re-entry guard: the flag is raised before the panel is closed, so a nested call made
        // while closing returns at once.
        if (this.inProgress) {
            return;
        }

        this.inProgress = true;
        H_2 toolbarWrapper = (H_2) target2;
        final n.k_2 presenter = (toolbarWrapper.a.a.a != null) ? toolbarWrapper.a.a.a.J : null;
        if (presenter != null) {
            presenter.h();
            final v_2 popupHelper = presenter.K;
            if (popupHelper != null && popupHelper.b()) {
                popupHelper.i.dismiss();
            }
        }

        toolbarWrapper.b.onPanelClosed(108, menu);
        this.inProgress = false;
    }

    /**
     * Builds a comma-separated list; inProgress marks that nothing is written yet. Starting with
     * inProgress true, calls with 3, 5 and 8 append "3, 5, 8"; starting with it false gives a
     * leading ", ".
     */
    @Override
    public void b(final EventSink list, final int i) {
        if (inProgress) {
            inProgress = false;
        } else {
            ((StringBuilder)target2).append(", ");
        }
        ((StringBuilder)target2).append(i);
    }

    /**
     * build sets inProgress to true, so after build, put and build pass false to z0.a_2.i.
     */
    public void put(final int key) {
        z0.a_2.i(!inProgress);
        ((SparseBooleanArray)target2).append(key, true);
    }

    public w0.l_2 build() {
        z0.a_2.i(!inProgress);
        inProgress = true;
        return new w0.l_2((SparseBooleanArray)target2);
    }

    @Override
    public M0_2 e(
            View view,
            final M0_2 insets,
            final W3.q initialPadding) {
        final J0_2 windowInsets = insets.a;
        final c_2 systemBarInsets = windowInsets.f(7);
        final c_2 imeInsets = windowInsets.f(32);
        final BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target2;
        bottomSheetBehavior.w = systemBarInsets.b;
        // Layout direction 1 is RTL; there the left padding takes initialPadding.c and the right
        // takes initialPadding.a, swapping the sides.
        final boolean isRtl = view.getLayoutDirection() == 1;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            bottomSheetBehavior.v = insets.a();
            // The bottom padding becomes insets.a(), stored in v, plus initialPadding.d, e.g. 48 +
            // 16 = 64.
            paddingBottom = bottomSheetBehavior.v + initialPadding.d;
        }
        if (bottomSheetBehavior.p) {
            // In LTR with initialPadding.a 16 and systemBarInsets.a 24, the left padding is 40.
            paddingLeft = (isRtl ? initialPadding.c : initialPadding.a) + systemBarInsets.a;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (isRtl ? initialPadding.a : initialPadding.c) + systemBarInsets.c;
        }

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (bottomSheetBehavior.s && layoutParams.leftMargin != systemBarInsets.a) {
            layoutParams.leftMargin = systemBarInsets.a;
            marginsChanged = true;
        }

        if (bottomSheetBehavior.t && layoutParams.rightMargin != systemBarInsets.c) {
            layoutParams.rightMargin = systemBarInsets.c;
            marginsChanged = true;
        }

        if (bottomSheetBehavior.u && layoutParams.topMargin != systemBarInsets.b) {
            layoutParams.topMargin = systemBarInsets.b;
            marginsChanged = true;
        }

        // The layout params are reapplied once, and only when some margin actually changed.
        if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }

        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        // With inProgress set, imeInsets.d goes into m, and P() is then called even when flag o is
        // off.
        if (inProgress) {
            bottomSheetBehavior.m = imeInsets.d;
        }

        if (bottomSheetBehavior.o || inProgress) {
            bottomSheetBehavior.P();
        }

        return insets;
    }

    @Override
    public boolean f(l_2 menu) {
        final H_2 toolbarWrapper = (H_2) target2;
        toolbarWrapper.b.onMenuOpened(108, menu);

        return true;
    }

    public boolean isPending() {
        return inProgress;
    }

    /**
     * Requires non-null text and 0 <= length <= text.length(), else IllegalArgumentException. A
     * null target2 skips the scan and returns inProgress.
     */
    public boolean isRtlText(CharSequence text, int length) {
        if ((text == null) || (length < 0) || (text.length() - length < 0)) {
            throw new IllegalArgumentException();
        }
        if (target2 == null) {
            return isPending();
        }
        boolean directionResolved = false;
        boolean resultRtl = false;
        // The first L, LRE or LRO char within length gives false, and R, AL, RLE or RLO gives
        // true; "12 abc" gives false at 'a'. With none found, inProgress is returned.
        for (int index = 0; index < length && !directionResolved; index++) {
            byte direction = Character.getDirectionality(text.charAt(index));
            switch (direction) {
                case 0:
                case 14:
                case 15:
                    resultRtl = false;
                    directionResolved = true;
                    break;
                case 1:
                case 2:
                case 16:
                case 17:
                    resultRtl = true;
                    directionResolved = true;
                    break;
                default:
                    break;
            }
        }

        return !directionResolved ? isPending() : resultRtl;
    }

    /**
     * Argument 6 sets up the SparseBooleanArray role; any other value sets up a main-looper
     * Handler with an A_2(0) callback for post.
     */
    public MultiHelper(int n) {
        switch (n) {
            case 6:
                this.target2 = new SparseBooleanArray();
                break;
            default:
                this.target2 = new Handler(Looper.getMainLooper(), new A_2(0));
                break;
        }
    }

    /**
     * Runs the task directly unless runOnCurrentThread is true or a task is already running; in
     * those cases it sends message 1 carrying the task to the handler. A post made from inside a()
     * on the same thread sees inProgress and is queued.
     */
    public synchronized void post(DownloadTask message, boolean runOnCurrentThread) {
        if (inProgress || runOnCurrentThread) {
            ((Handler) target2).obtainMessage(1, message).sendToTarget();
        } else {
            inProgress = true;
            message.a();
            inProgress = false;
        }
    }

    public MultiHelper() {
    }
}
