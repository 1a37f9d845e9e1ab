/*
 * Shows the subscription plans screen and reflects the user's current plan in it. onResume calls
 * the static updateButtons with the fragment's view. That method combines the static sku of a
 * purchase in progress, the SKU saved in the "titanium" preferences, and the SkuDetails cached in
 * MainActivity.instance.cache. From these it decides which plan rows, labels, prices and title
 * text are shown. When the saved plan has cached details, only that row stays visible, selected
 * and unclickable.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Resources;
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

import app.util.AppUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionFragment extends Fragment {

  /**
   * This is shared by every instance. The plan rows are shown and wired only while this value is
   * empty, that is while no purchase is being processed.
   */
  public static String sku;

  /**
   * Fragments need a public no-argument constructor so the system can recreate them from saved
   * state.
   */
  public SubscriptionFragment() {
  }

  @Override
  public void onResume() {
    super.onResume();
    // getView may be null here; updateButtons then only reads the stored SKU and changes nothing
    // on screen.
    updateButtons(getView());
  }

  /**
   * Works on any view that holds these rows and reads every other input from shared static state,
   * so it can be run again to refresh the screen.
   */
  public static void updateButtons(View view) {
    if(view != null && StringUtils.isEmpty(sku)) {
      View freeButton = view.findViewById(R.id.table_free);
      View yearButton = view.findViewById(R.id.table_semester);
      View yearlyButton = view.findViewById(R.id.table_yearly);
      View monthlyButton = view.findViewById(R.id.table_pro);

      // The three paid rows get SettingsClickListener codes 9, 10 and 11; the free row is shown
      // but gets no click listener.
      if(freeButton != null && yearButton != null && yearlyButton != null && monthlyButton != null) {
        freeButton.setVisibility(View.VISIBLE);
        yearButton.setVisibility(View.VISIBLE);
        yearlyButton.setVisibility(View.VISIBLE);
        monthlyButton.setVisibility(View.VISIBLE);

        yearButton.setOnClickListener(new SettingsClickListener(9));
        yearlyButton.setOnClickListener(new SettingsClickListener(10));
        monthlyButton.setOnClickListener(new SettingsClickListener(11));
      }
    }

    // subscription stored for this user, if any
    Context context = AppUtils.getActiveContext();
    String activeSubSKU;

    // With no active context the stored SKU counts as absent, so the user is treated as being on
    // the free plan.
    if(context == null) {
      activeSubSKU = null;
    }
    else {
      activeSubSKU = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("APP-SUBSCRIPTION-SKU", null);
    }

    // Status 0 is free, 1 the semester SKU, 2 the annual SKU and 3 the pro SKU; any other stored
    // string stays 0.
    int activeStatus = 0;

    if("himnarioadventista.semestral".equals(activeSubSKU)) activeStatus = 1;
    if("annual".equals(activeSubSKU)) activeStatus = 2;
    if("himnarioadventista.pro".equals(activeSubSKU)) activeStatus = 3;

    if(view != null) {
      // check for ui availability
      View yearButton = view.findViewById(R.id.table_semester);
      View yearlyButton = view.findViewById(R.id.table_yearly);
      View monthlyButton = view.findViewById(R.id.table_pro);
      View freeButton = view.findViewById(R.id.table_free);

      // If any row is missing the method returns here, before labels, prices or selection are
      // touched.
      if(freeButton == null || yearButton == null || yearlyButton == null || monthlyButton == null) return;

      // Every label is hidden first, so at most one shows: the one whose SKU equals the purchase
      // in progress.
      view.findViewById(R.id.label_semester).setVisibility(View.GONE);
      view.findViewById(R.id.label_yearly).setVisibility(View.GONE);
      view.findViewById(R.id.label_pro).setVisibility(View.GONE);

      if("himnarioadventista.semestral".equals(sku)) view.findViewById(R.id.label_semester).setVisibility(View.VISIBLE);
      if("annual".equals(sku)) view.findViewById(R.id.label_yearly).setVisibility(View.VISIBLE);
      if("himnarioadventista.pro".equals(sku)) view.findViewById(R.id.label_pro).setVisibility(View.VISIBLE);

      // prepare backgrounds
      final Resources res = MainActivity.instance.getResources();
      final int idRes = R.drawable.ui_button_square_default;

      // Each row loads the default square button drawable separately rather than sharing one
      // Drawable instance.
      freeButton.setBackground(ResourcesCompat.getDrawable(res, idRes, null));
      yearButton.setBackground(ResourcesCompat.getDrawable(MainActivity.instance.getResources(), idRes, null));
      yearlyButton.setBackground(ResourcesCompat.getDrawable(MainActivity.instance.getResources(), idRes, null));
      monthlyButton.setBackground(ResourcesCompat.getDrawable(MainActivity.instance.getResources(), idRes, null));

      SkuDetails nSemestralSku = (SkuDetails) MainActivity.instance.cache.get("himnarioadventista.semestral");
      SkuDetails nAnualSku = (SkuDetails) MainActivity.instance.cache.get("annual");
      SkuDetails nProSku = (SkuDetails) MainActivity.instance.cache.get("himnarioadventista.pro");

      // Each price line reads "<fee label> - <price> <currency code>"; a cached price of "$9.99"
      // in USD gives "label - $9.99 USD". Without cached details the line keeps its current text.
      if(nSemestralSku != null) {
        String simp_price = nSemestralSku.getPrice();
        String currency = nSemestralSku.getPriceCurrencyCode();

        final TextView txt = view.findViewById(R.id.optional_fee_2);
        final String str_monthly_fee = AppUtils.getActiveContext().getResources().getString(R.string.str_semestral_fee);
        txt.setText(str_monthly_fee + " - " + simp_price + " " + currency);
      }

      if(nAnualSku != null) {
        String simp_price = nAnualSku.getPrice();
        String currency = nAnualSku.getPriceCurrencyCode();

        final TextView txt = view.findViewById(R.id.optional_fee);
        final String str_year_fee = AppUtils.getActiveContext().getResources().getString(R.string.str_yearly_fee);
        txt.setText(str_year_fee + " - " + simp_price + " " + currency);
      }


      if(nProSku != null) {
        String simp_price = nProSku.getPrice();
        String currency = nProSku.getPriceCurrencyCode();

        final TextView txt = view.findViewById(R.id.optional_fee_3);
        final String str_monthly_fee = AppUtils.getActiveContext().getResources().getString(R.string.str_monthly_fee);
        txt.setText(str_monthly_fee + " - " + simp_price + " " + currency);
      }

      // Selection is cleared on every row before the status picks one, so a rerun never leaves two
      // rows selected.
      freeButton.setSelected(false);
      yearButton.setSelected(false);
      yearlyButton.setSelected(false);
      monthlyButton.setSelected(false);

      // free mode
      if(activeStatus == 0) freeButton.setSelected(true);

      // semester mode
      if(activeStatus == 1 && nSemestralSku != null) {
        // A plan is applied only when its SkuDetails are cached. A stored annual SKU without
        // cached details leaves the rows' visibility as it was and no row selected.
        yearButton.setSelected(true);
        yearButton.setOnClickListener(null);
        freeButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
        monthlyButton.setVisibility(View.GONE);
      }

      // year mode
      if(activeStatus == 2 && nAnualSku != null) {
        yearlyButton.setSelected(true);
        yearlyButton.setOnClickListener(null);
        freeButton.setVisibility(View.GONE);
        yearButton.setVisibility(View.GONE);
        monthlyButton.setVisibility(View.GONE);
      }

      // pro mode
      if(activeStatus == 3 && nProSku != null) {
        monthlyButton.setSelected(true);
        monthlyButton.setOnClickListener(null);
        freeButton.setVisibility(View.GONE);
        yearButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
      }

      // prepare subscription warn textview
      View warn = view.findViewById(R.id.optional_fee_label);

      // The notice is shown and given code 12 only for the semester and annual plans, and this
      // method never hides it again.
      if(warn != null && (activeStatus == 1 || activeStatus == 2)) {
        warn.setVisibility(View.VISIBLE);
        warn.setOnClickListener(new SettingsClickListener(12));
      }

      // prepare title
      TextView title = (TextView) view.findViewById(R.id.message_title);

      if(title != null) {
        // Any paid status uses the renewal title, even one whose details are not cached.
        if(activeStatus > 0) {
          title.setText(AppUtils.getActiveContext().getResources().getString(R.string.str_subscription_renew));
        }
        else {
          title.setText(AppUtils.getActiveContext().getResources().getString(R.string.str_subscription));
        }
      }

      // prepare error message
      if(!AppUtils.checkPlayServices()) {
        // Without Play services the error message replaces the three paid rows and the title is
        // set to the renewal text; the free row and its selection stay as they are.
        title.setText(AppUtils.getActiveContext().getResources().getString(R.string.str_subscription_renew));

        View failed = view.findViewById(R.id.message_error);
        failed.setVisibility(View.VISIBLE);
        yearButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
        monthlyButton.setVisibility(View.GONE);
      }
    }
  }

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState
  ) {

    // The host activity must be an AppCompatActivity; any other host throws ClassCastException.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    ActionBar actionBar = activity.getSupportActionBar();

    if(actionBar != null) {
      actionBar.setTitle("Suscripciones");
    }

    // The view is inflated unattached; the fragment manager adds it to container.
    return inflater.inflate(R.layout.fragment_subscription, container, false);
  }

}
