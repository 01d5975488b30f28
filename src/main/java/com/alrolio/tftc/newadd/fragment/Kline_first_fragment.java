/*
 * Inflates the fragment_kine_first layout without a parent and returns it as the fragment's view.
 * It keeps a reference in view and adds no data, listeners or state, so the layout alone defines
 * what appears.
 */
package com.alrolio.tftc.newadd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolio.tftc.R;

/**
 * Suppresses lint's ValidFragment check; the class declares no constructor.
 */
@SuppressLint("ValidFragment")
public class Kline_first_fragment extends Fragment {
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kine_first, null);

        return view;
    }
}
