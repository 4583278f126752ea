/*
 * Inflates a chat message row from R.layout.item_chat_user and checks that txt_user_message exists
 * beneath a LinearLayout root. A missing child raises a NullPointerException carrying its resource
 * name. The returned instance holds no view references.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemChatUserBinding {
  @NonNull
  public static ItemChatUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually. A non-null parent is required when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_chat_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatUserBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.txt_user_message;
      TextView txtUserMessage = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtUserMessage == null) {
        break missingId;
      }

      // Only verifies the root type; any other root class throws ClassCastException.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemChatUserBinding();
    }
    // Only reached when txt_user_message was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
