/*
 * Binds the activity_t1workdis layout. inflate builds the view tree from that layout, and bind
 * collects an ImageButton, a WebView, a Button, two CheckBoxes and an EditText from it into final
 * fields. Construction happens only through bind, which either returns a complete binding or
 * throws a NullPointerException naming the first absent id.
 */
package com.example.mutiltab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mutiltab.R;

public final class ActivityT1workdisBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton t1AwdBack;

  @NonNull
  public final WebView t1AwdWebview;

  @NonNull
  public final Button t1AweBtnok;

  @NonNull
  public final CheckBox t1AweMsg;

  @NonNull
  public final CheckBox t1AweSms;

  @NonNull
  public final EditText t1AweZms;

  private ActivityT1workdisBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton t1AwdBack, @NonNull WebView t1AwdWebview, @NonNull Button t1AweBtnok,
      @NonNull CheckBox t1AweMsg, @NonNull CheckBox t1AweSms, @NonNull EditText t1AweZms) {
    this.rootView = rootView;
    this.t1AwdBack = t1AwdBack;
    this.t1AwdWebview = t1AwdWebview;
    this.t1AweBtnok = t1AweBtnok;
    this.t1AweMsg = t1AweMsg;
    this.t1AweSms = t1AweSms;
    this.t1AweZms = t1AweZms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityT1workdisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityT1workdisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the layout root, which bind
    // needs to cast to LinearLayout. Attaching, if requested, happens afterwards through addView.
    View root = inflater.inflate(R.layout.activity_t1workdis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityT1workdisBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.t1_awd_back;
      // findChildViewById is generic, so its result is cast to the declared type. If the view
      // under this id has another class, a ClassCastException is thrown here rather than a
      // NullPointerException.
      ImageButton t1AwdBack = ViewBindings.findChildViewById(rootView, id);
      if (t1AwdBack == null) {
        break missingId;
      }

      id = R.id.t1_awd_webview;
      WebView t1AwdWebview = ViewBindings.findChildViewById(rootView, id);
      if (t1AwdWebview == null) {
        break missingId;
      }

      id = R.id.t1_awe_btnok;
      Button t1AweBtnok = ViewBindings.findChildViewById(rootView, id);
      if (t1AweBtnok == null) {
        break missingId;
      }

      id = R.id.t1_awe_msg;
      CheckBox t1AweMsg = ViewBindings.findChildViewById(rootView, id);
      if (t1AweMsg == null) {
        break missingId;
      }

      id = R.id.t1_awe_sms;
      CheckBox t1AweSms = ViewBindings.findChildViewById(rootView, id);
      if (t1AweSms == null) {
        break missingId;
      }

      id = R.id.t1_awe_zms;
      EditText t1AweZms = ViewBindings.findChildViewById(rootView, id);
      if (t1AweZms == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Swapping two of the same type, such as
      // the two CheckBoxes, would still compile and bind the wrong views.
      return new ActivityT1workdisBinding((LinearLayout) rootView, t1AwdBack, t1AwdWebview,
          t1AweBtnok, t1AweMsg, t1AweSms, t1AweZms);
    }
    // getResourceName turns the failing id into its full resource name, in the form
    // package:type/entry, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
