package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.util.BiblePreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelmefen.godnames.R;

/**
 * The ad banner under the book reader. Once the remove-ads purchase is owned it stays empty and
 * hidden and loads nothing.
 */
public class AdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a fragment declared in a layout must always return a view
        FrameLayout view = new FrameLayout(getActivity());
        // Read once, when the view is built. A purchase made while the banner shows takes effect
        // the next time the fragment builds its view.
        if (BiblePreferences.getInstance().isPurchased()) {
            // Gone, so the empty frame takes no room under the reader.
            view.setVisibility(View.GONE);
        } else {
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.admob_banner_id));
            view.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            adView.loadAd(new AdRequest.Builder().build());
        }
        return view;
    }
}
