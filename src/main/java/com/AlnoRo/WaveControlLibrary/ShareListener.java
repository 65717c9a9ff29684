/*
 * Info-tab Share button. It builds an ACTION_SEND intent carrying a fixed plain-text promo message
 * and passes it to the system chooser, started from the fragment.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.view.View;

/**
 * Shares a plain-text promo message. The chooser asks the user to pick a target every time instead
 * of using a default app.
 */
class ShareListener
  implements View.OnClickListener
{
  final WaveControlActivity.InfoFragment fragment;

  ShareListener(WaveControlActivity.InfoFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // A literal rather than a string resource, so it is the same in every locale.
    String message = "Check out Wave Control for Android:\n(also on iPhone4S)\n\nhttps://play.google.com/store/apps/details?id=com.AlnoRo.WaveControl";
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, message);
    this.fragment.startActivity(Intent.createChooser(share, "Share with..."));
  }
}
