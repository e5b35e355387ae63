package com.solritro.www.solritro.activity;

import android.content.Intent;

import com.solritro.www.solritro.R;

/**
 * The doctor search form without a system of medicine, listing hospitals.
 */
public class SearchHospital extends SearchDoctor {

    @Override
    int layout() {
        return R.layout.activity_search;
    }

    @Override
    Intent searchIntent() {
        return new Intent(this, HospitalsList.class);
    }
}
