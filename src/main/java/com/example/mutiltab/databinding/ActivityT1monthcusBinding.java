/*
 * Holds typed references to the views of the activity_t1monthcus layout so callers skip repeated
 * id lookups. Either inflate overload creates the view tree and hands its root to bind. bind looks
 * up nine child views in a fixed order and builds the binding only when all of them are present.
 * Otherwise it throws an exception naming the first missing id. The resulting object's fields are
 * final, and getRoot returns the LinearLayout that the layout's top element must be.
 */
package com.example.mutiltab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mutiltab.R;

public final class ActivityT1monthcusBinding implements ViewBinding {
  /**
   * The top view of the tree. bind casts the given view to LinearLayout, so a layout whose top
   * element has another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton t1MocBack;

  @NonNull
  public final Button t1MocBtnok;

  @NonNull
  public final Button t1MocBtnpl;

  @NonNull
  public final Button t1MocBtnre;

  @NonNull
  public final ListView t1MocCuslv;

  @NonNull
  public final TextView t1MocLdate;

  @NonNull
  public final CheckBox t1MocLsel;

  @NonNull
  public final TextView t1MocMnum;

  @NonNull
  public final TextView t1MocMsg;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded and every
   * argument is non-null.
   */
  private ActivityT1monthcusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton t1MocBack, @NonNull Button t1MocBtnok, @NonNull Button t1MocBtnpl,
      @NonNull Button t1MocBtnre, @NonNull ListView t1MocCuslv, @NonNull TextView t1MocLdate,
      @NonNull CheckBox t1MocLsel, @NonNull TextView t1MocMnum, @NonNull TextView t1MocMsg) {
    this.rootView = rootView;
    this.t1MocBack = t1MocBack;
    this.t1MocBtnok = t1MocBtnok;
    this.t1MocBtnpl = t1MocBtnpl;
    this.t1MocBtnre = t1MocBtnre;
    this.t1MocCuslv = t1MocCuslv;
    this.t1MocLdate = t1MocLdate;
    this.t1MocLsel = t1MocLsel;
    this.t1MocMnum = t1MocMnum;
    this.t1MocMsg = t1MocMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityT1monthcusBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityT1monthcusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent, while the parent still supplies the root's layout parameters. When
    // attachToParent is true the parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_t1monthcus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityT1monthcusBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup yields null and breaks out of this block, id
    // still holds that view's id for the error message. Lookups after the first missing one are
    // skipped.
    missingId: {
      id = R.id.t1_moc_back;
      ImageButton t1MocBack = ViewBindings.findChildViewById(rootView, id);
      if (t1MocBack == null) {
        break missingId;
      }

      id = R.id.t1_moc_btnok;
      Button t1MocBtnok = ViewBindings.findChildViewById(rootView, id);
      if (t1MocBtnok == null) {
        break missingId;
      }

      id = R.id.t1_moc_btnpl;
      Button t1MocBtnpl = ViewBindings.findChildViewById(rootView, id);
      if (t1MocBtnpl == null) {
        break missingId;
      }

      id = R.id.t1_moc_btnre;
      Button t1MocBtnre = ViewBindings.findChildViewById(rootView, id);
      if (t1MocBtnre == null) {
        break missingId;
      }

      id = R.id.t1_moc_cuslv;
      ListView t1MocCuslv = ViewBindings.findChildViewById(rootView, id);
      if (t1MocCuslv == null) {
        break missingId;
      }

      id = R.id.t1_moc_ldate;
      TextView t1MocLdate = ViewBindings.findChildViewById(rootView, id);
      if (t1MocLdate == null) {
        break missingId;
      }

      id = R.id.t1_moc_lsel;
      CheckBox t1MocLsel = ViewBindings.findChildViewById(rootView, id);
      if (t1MocLsel == null) {
        break missingId;
      }

      id = R.id.t1_moc_mnum;
      TextView t1MocMnum = ViewBindings.findChildViewById(rootView, id);
      if (t1MocMnum == null) {
        break missingId;
      }

      id = R.id.t1_moc_msg;
      TextView t1MocMsg = ViewBindings.findChildViewById(rootView, id);
      if (t1MocMsg == null) {
        break missingId;
      }

      return new ActivityT1monthcusBinding((LinearLayout) rootView, t1MocBack, t1MocBtnok,
          t1MocBtnpl, t1MocBtnre, t1MocCuslv, t1MocLdate, t1MocLsel, t1MocMnum, t1MocMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
