/*
 * Subscription screen with a free plan and three paid plans; its only state is the static
 * processingSku, so initialize can be run on any inflated subscription layout. While no purchase
 * is in progress, initialize first makes all four plan containers visible and wires the paid ones
 * to purchase listeners. It then maps the SKU saved in shared preferences to a plan number and
 * shows an indicator on the plan named by processingSku. It fills prices from
 * MainActivity.activity.products, highlights the active plan and hides the others. onResume
 * repeats all of this each time the screen is shown.
 */
package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.util.Utils;

import org.apache.commons.lang3.StringUtils;

import listeners.PlanClickListener;
import listeners.RestorePurchasesClickListener;
import listeners.SubscribeProClickListener;
import listeners.SubscribeSemestralClickListener;

public class SubscriptionFragment extends Fragment {
    /**
     * SKU of the purchase being processed, shared by all instances; while null or empty the plans
     * are made visible and clickable, and when it matches a plan's SKU that plan's indicator is
     * shown.
     */
    public static String processingSku;

    public static void initialize(final View view) {
        // StringUtils.isEmpty treats null and "" alike; while a purchase is in flight this block
        // is skipped, so the visibility and listeners from the previous call stay as they were.
        if (view != null && StringUtils.isEmpty(processingSku)) {
            final View freePlanContainer = view.findViewById(R.id.subscription_free_container);
            final View semestralPlanContainer = view.findViewById(R.id.subscription_semestral_container);
            final View annualPlanContainer = view.findViewById(R.id.subscription_annual_container);
            final View proPlanContainer = view.findViewById(R.id.subscription_pro_container);

            // If any of the four containers is missing, none is shown or wired.
            if (freePlanContainer != null && semestralPlanContainer != null && annualPlanContainer != null && proPlanContainer != null) {
                freePlanContainer.setVisibility(View.VISIBLE);
                semestralPlanContainer.setVisibility(View.VISIBLE);
                annualPlanContainer.setVisibility(View.VISIBLE);
                proPlanContainer.setVisibility(View.VISIBLE);

                // The free container gets no listener; only the three paid plans react to taps.
                semestralPlanContainer.setOnClickListener(new SubscribeSemestralClickListener());
                annualPlanContainer.setOnClickListener(new PlanClickListener(0));
                proPlanContainer.setOnClickListener(new SubscribeProClickListener());
            }
        }

        //check user subscription
        final Context context = Utils.getContext();
        // A null context reads as no stored SKU, which leaves activePlan at 0, the free plan.
        final String activeSubscriptionSku = context == null ? null : context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("APP-SUBSCRIPTION-SKU", null);

        // Plan numbers are 0 free, 1 semestral, 2 annual and 3 pro; the three SKUs differ, so at
        // most one test matches and any other value, null included, stays 0.
        int activePlan = 0;
        if ("himnarioadventista.semestral".equals(activeSubscriptionSku)) {
            activePlan = 1;
        }
        if ("annual".equals(activeSubscriptionSku)) {
            activePlan = 2;
        }
        if ("himnarioadventista.pro".equals(activeSubscriptionSku)) {
            activePlan = 3;
        }

        if (view != null) {
            final View freePlanContainer = view.findViewById(R.id.subscription_free_container);
            final View semestralPlanContainer = view.findViewById(R.id.subscription_semestral_container);
            final View annualPlanContainer = view.findViewById(R.id.subscription_annual_container);
            final View proPlanContainer = view.findViewById(R.id.subscription_pro_container);

            // Same all-or-nothing check as above; if any container is missing, nothing below runs.
            if (!(freePlanContainer != null && semestralPlanContainer != null && annualPlanContainer != null && proPlanContainer != null)) {
                return;
            }

            //payment status
            view.findViewById(R.id.subscription_semestral_container_purchasing_indicator).setVisibility(View.GONE);
            // All three indicators are hidden first so an earlier processing state does not
            // linger, then at most one is shown again.
            view.findViewById(R.id.subscription_annual_container_purchasing_indicator).setVisibility(View.GONE);
            view.findViewById(R.id.subscription_pro_container_purchasing_indicator).setVisibility(View.GONE);
            if ("himnarioadventista.semestral".equals(processingSku)) {
                view.findViewById(R.id.subscription_semestral_container_purchasing_indicator).setVisibility(View.VISIBLE);
            }
            if ("annual".equals(processingSku)) {
                view.findViewById(R.id.subscription_annual_container_purchasing_indicator).setVisibility(View.VISIBLE);
            }
            if ("himnarioadventista.pro".equals(processingSku)) {
                view.findViewById(R.id.subscription_pro_container_purchasing_indicator).setVisibility(View.VISIBLE);
            }

            // Needs MainActivity.activity to be set; every call resets all four backgrounds to the
            // border drawable.
            freePlanContainer.setBackground(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.background_border, null));
            semestralPlanContainer.setBackground(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.background_border, null));
            annualPlanContainer.setBackground(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.background_border, null));
            proPlanContainer.setBackground(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.background_border, null));

            // Details are looked up by the same SKU strings; a SKU missing from the products map
            // gives null, and that plan's price label is left untouched.
            final SkuDetails semestralPlanDetails = MainActivity.activity.products.get("himnarioadventista.semestral");
            final SkuDetails annualPlanDetails = MainActivity.activity.products.get("annual");
            final SkuDetails proPlanDetails = MainActivity.activity.products.get("himnarioadventista.pro");

            //update plan's price from google play
            if (semestralPlanDetails != null) {
                ((TextView) view.findViewById(R.id.subscription_semestral_container_price)).setText(Utils.getContext().getResources().getString(R.string.subscription_plan_semestral) + " - " + semestralPlanDetails.getPrice() + " " + semestralPlanDetails.getPriceCurrencyCode());
            }
            // Each price text is the plan label, a dash, the store price and the currency code, so
            // a price of "$1.99" with code "USD" gives "<label> - $1.99 USD".
            if (annualPlanDetails != null) {
                ((TextView) view.findViewById(R.id.subscription_annual_container_price)).setText(Utils.getContext().getResources().getString(R.string.subscription_plan_anual) + " - " + annualPlanDetails.getPrice() + " " + annualPlanDetails.getPriceCurrencyCode());
            }
            if (proPlanDetails != null) {
                ((TextView) view.findViewById(R.id.subscription_pro_container_price)).setText(Utils.getContext().getResources().getString(R.string.subscription_plan_pro) + " - " + proPlanDetails.getPrice() + " " + proPlanDetails.getPriceCurrencyCode());
            }


            // Selection is cleared on all four before the active one is set, so a plan selected by
            // an earlier call does not stay selected.
            freePlanContainer.setSelected(false);
            semestralPlanContainer.setSelected(false);
            annualPlanContainer.setSelected(false);
            proPlanContainer.setSelected(false);

            //the plan that was purchased
            if (activePlan == 0) {
                // With no paid plan, free is selected and every container keeps the visibility it
                // already had.
                freePlanContainer.setSelected(true);
            }
            // A paid plan is shown as active only once its SkuDetails are loaded; activePlan 1
            // with no semestral details leaves nothing selected and no container hidden.
            if (activePlan == 1 && semestralPlanDetails != null) {
                semestralPlanContainer.setSelected(true);
                // Clearing the listener stops a tap on the owned plan from reaching the purchase
                // listener attached earlier.
                semestralPlanContainer.setOnClickListener(null);
                freePlanContainer.setVisibility(View.GONE);
                annualPlanContainer.setVisibility(View.GONE);
                proPlanContainer.setVisibility(View.GONE);
            }
            if (activePlan == 2 && annualPlanDetails != null) {
                annualPlanContainer.setSelected(true);
                annualPlanContainer.setOnClickListener(null);
                freePlanContainer.setVisibility(View.GONE);
                semestralPlanContainer.setVisibility(View.GONE);
                proPlanContainer.setVisibility(View.GONE);
            }
            if (activePlan == 3 && proPlanDetails != null) {
                proPlanContainer.setSelected(true);
                proPlanContainer.setOnClickListener(null);
                freePlanContainer.setVisibility(View.GONE);
                semestralPlanContainer.setVisibility(View.GONE);
                annualPlanContainer.setVisibility(View.GONE);
            }


            final View restorePurchasesView = view.findViewById(R.id.subscription_purchases_restore);
            // Restore is offered only for the semestral and annual plans, not for pro or free.
            if (restorePurchasesView != null && (activePlan == 1 || activePlan == 2)) {
                restorePurchasesView.setVisibility(View.VISIBLE);
                restorePurchasesView.setOnClickListener(new RestorePurchasesClickListener(1));
            }


            final TextView statusView = view.findViewById(R.id.subscription_status);
            if (statusView != null) {
                // Any plan number from 1 to 3 counts as active, whether or not its details were
                // loaded.
                if (activePlan > 0) {
                    statusView.setText(Utils.getContext().getResources().getString(R.string.subscription_plan_active));
                }
                else {
                    statusView.setText(Utils.getContext().getResources().getString(R.string.subscription_plan_inactive));
                }
            }

            //google play services is not available
            if (!Utils.isGoogleServicesAvailable()) {
                // Without Google Play services the screen reports the plan as active, marks the
                // free plan through its selection indicator and hides all paid plans, overriding
                // what was set above.
                statusView.setText(Utils.getContext().getResources().getString(R.string.subscription_plan_active));
                view.findViewById(R.id.subscription_free_container_selection_indicator).setVisibility(View.VISIBLE);
                semestralPlanContainer.setVisibility(View.GONE);
                annualPlanContainer.setVisibility(View.GONE);
                proPlanContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Requires an AppCompatActivity host; the title is set only when an action bar exists.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Suscripciones - Himnario Adventista");
        }

        final View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Rebuilds the whole screen from stored state on every resume; with a null view it only
        // reads the stored SKU and changes nothing.
        initialize(getView());
    }
}
