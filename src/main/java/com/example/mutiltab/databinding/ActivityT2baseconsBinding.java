/*
 * Gives typed access to the twenty views of the activity_t2basecons layout, whose top element is a
 * ScrollView rather than the LinearLayout used by the other bindings. inflate builds the tree, and
 * bind resolves each child id in a fixed order, returning a binding only when all twenty are
 * found. A missing view stops the lookups at that point and raises a NullPointerException carrying
 * that view's resource name. The getRoot override narrows its return type to ScrollView, so
 * callers get the concrete type without a cast.
 */
package com.example.mutiltab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mutiltab.R;

public final class ActivityT2baseconsBinding implements ViewBinding {
  /**
   * Typed as ScrollView here and in getRoot. bind casts the incoming view to it, so the layout's
   * top element must be a ScrollView or a subclass.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button t2BcoAdd;

  @NonNull
  public final ImageButton t2BcoBack;

  @NonNull
  public final CheckBox t2BcoChk;

  @NonNull
  public final Button t2BcoCtadd;

  @NonNull
  public final EditText t2BcoDate;

  @NonNull
  public final TextView t2BcoKhbh;

  /**
   * The only ListView in this layout. Its rows come from whatever adapter the owning code sets,
   * since this class sets none.
   */
  @NonNull
  public final ListView t2BcoListview;

  @NonNull
  public final EditText t2BcoLq;

  @NonNull
  public final EditText t2BcoMon;

  @NonNull
  public final EditText t2BcoMs;

  @NonNull
  public final EditText t2BcoNum;

  @NonNull
  public final Button t2BcoOk;

  @NonNull
  public final EditText t2BcoPri;

  /**
   * One of three Spinners, alongside t2BcoPtype and t2BcoStype. All three have the same type, so
   * only the id tells them apart.
   */
  @NonNull
  public final Spinner t2BcoPro;

  @NonNull
  public final Spinner t2BcoPtype;

  @NonNull
  public final EditText t2BcoSsje;

  @NonNull
  public final Spinner t2BcoStype;

  @NonNull
  public final TextView t2BcoSy;

  @NonNull
  public final TextView t2BcoZje;

  @NonNull
  public final EditText t2BcoZnum;

  /**
   * Parameters are the root followed by the twenty views in alphabetical id order, which matches
   * the order of the lookups in bind.
   */
  private ActivityT2baseconsBinding(@NonNull ScrollView rootView, @NonNull Button t2BcoAdd,
      @NonNull ImageButton t2BcoBack, @NonNull CheckBox t2BcoChk, @NonNull Button t2BcoCtadd,
      @NonNull EditText t2BcoDate, @NonNull TextView t2BcoKhbh, @NonNull ListView t2BcoListview,
      @NonNull EditText t2BcoLq, @NonNull EditText t2BcoMon, @NonNull EditText t2BcoMs,
      @NonNull EditText t2BcoNum, @NonNull Button t2BcoOk, @NonNull EditText t2BcoPri,
      @NonNull Spinner t2BcoPro, @NonNull Spinner t2BcoPtype, @NonNull EditText t2BcoSsje,
      @NonNull Spinner t2BcoStype, @NonNull TextView t2BcoSy, @NonNull TextView t2BcoZje,
      @NonNull EditText t2BcoZnum) {
    this.rootView = rootView;
    this.t2BcoAdd = t2BcoAdd;
    this.t2BcoBack = t2BcoBack;
    this.t2BcoChk = t2BcoChk;
    this.t2BcoCtadd = t2BcoCtadd;
    this.t2BcoDate = t2BcoDate;
    this.t2BcoKhbh = t2BcoKhbh;
    this.t2BcoListview = t2BcoListview;
    this.t2BcoLq = t2BcoLq;
    this.t2BcoMon = t2BcoMon;
    this.t2BcoMs = t2BcoMs;
    this.t2BcoNum = t2BcoNum;
    this.t2BcoOk = t2BcoOk;
    this.t2BcoPri = t2BcoPri;
    this.t2BcoPro = t2BcoPro;
    this.t2BcoPtype = t2BcoPtype;
    this.t2BcoSsje = t2BcoSsje;
    this.t2BcoStype = t2BcoStype;
    this.t2BcoSy = t2BcoSy;
    this.t2BcoZje = t2BcoZje;
    this.t2BcoZnum = t2BcoZnum;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityT2baseconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityT2baseconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means inflate returns the ScrollView itself instead of the parent, which
    // the cast in bind relies on.
    View root = inflater.inflate(R.layout.activity_t2basecons, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent in that case causes a
      // NullPointerException from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityT2baseconsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces twenty nested ifs. Each lookup stores its id first, then breaks
    // out on null, so control reaches the error path with id set to the first missing view and
    // none of the later lookups run.
    missingId: {
      id = R.id.t2_bco_add;
      // The generic return of findChildViewById is assigned to Button, so a view with this id but
      // an unrelated class causes a ClassCastException instead of the missing-view error.
      Button t2BcoAdd = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoAdd == null) {
        break missingId;
      }

      id = R.id.t2_bco_back;
      ImageButton t2BcoBack = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoBack == null) {
        break missingId;
      }

      id = R.id.t2_bco_chk;
      CheckBox t2BcoChk = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoChk == null) {
        break missingId;
      }

      id = R.id.t2_bco_ctadd;
      Button t2BcoCtadd = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoCtadd == null) {
        break missingId;
      }

      id = R.id.t2_bco_date;
      EditText t2BcoDate = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoDate == null) {
        break missingId;
      }

      id = R.id.t2_bco_khbh;
      TextView t2BcoKhbh = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoKhbh == null) {
        break missingId;
      }

      id = R.id.t2_bco_listview;
      ListView t2BcoListview = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoListview == null) {
        break missingId;
      }

      id = R.id.t2_bco_lq;
      EditText t2BcoLq = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoLq == null) {
        break missingId;
      }

      id = R.id.t2_bco_mon;
      EditText t2BcoMon = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoMon == null) {
        break missingId;
      }

      id = R.id.t2_bco_ms;
      EditText t2BcoMs = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoMs == null) {
        break missingId;
      }

      id = R.id.t2_bco_num;
      EditText t2BcoNum = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoNum == null) {
        break missingId;
      }

      id = R.id.t2_bco_ok;
      Button t2BcoOk = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoOk == null) {
        break missingId;
      }

      id = R.id.t2_bco_pri;
      EditText t2BcoPri = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoPri == null) {
        break missingId;
      }

      id = R.id.t2_bco_pro;
      Spinner t2BcoPro = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoPro == null) {
        break missingId;
      }

      id = R.id.t2_bco_ptype;
      Spinner t2BcoPtype = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoPtype == null) {
        break missingId;
      }

      id = R.id.t2_bco_ssje;
      EditText t2BcoSsje = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoSsje == null) {
        break missingId;
      }

      id = R.id.t2_bco_stype;
      Spinner t2BcoStype = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoStype == null) {
        break missingId;
      }

      id = R.id.t2_bco_sy;
      TextView t2BcoSy = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoSy == null) {
        break missingId;
      }

      id = R.id.t2_bco_zje;
      TextView t2BcoZje = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoZje == null) {
        break missingId;
      }

      id = R.id.t2_bco_znum;
      EditText t2BcoZnum = ViewBindings.findChildViewById(rootView, id);
      if (t2BcoZnum == null) {
        break missingId;
      }

      // All twenty lookups succeeded, so every constructor argument is non-null, matching the
      // @NonNull fields.
      return new ActivityT2baseconsBinding((ScrollView) rootView, t2BcoAdd, t2BcoBack, t2BcoChk,
          t2BcoCtadd, t2BcoDate, t2BcoKhbh, t2BcoListview, t2BcoLq, t2BcoMon, t2BcoMs, t2BcoNum,
          t2BcoOk, t2BcoPri, t2BcoPro, t2BcoPtype, t2BcoSsje, t2BcoStype, t2BcoSy, t2BcoZje,
          t2BcoZnum);
    }
    // For example, if t2_bco_ssje is absent, the fifteen lookups before it succeed, id holds
    // R.id.t2_bco_ssje, and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
