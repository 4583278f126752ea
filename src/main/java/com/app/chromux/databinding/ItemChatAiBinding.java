/*
 * Inflates a chat message row from R.layout.item_chat_ai and checks that txt_ai_message exists
 * beneath a LinearLayout root. A missing child raises a NullPointerException with its resource
 * name. The returned instance keeps no references to the views.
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

public final class ItemChatAiBinding {
  @NonNull
  public static ItemChatAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually when asked; attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatAiBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.txt_ai_message;
      TextView txtAiMessage = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtAiMessage == null) {
        break missingId;
      }

      // Only checks the root type. A non-LinearLayout root throws ClassCastException.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemChatAiBinding();
    }
    // Only reached when txt_ai_message was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
