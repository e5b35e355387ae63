/*
 * Shows a home screen of three image buttons, each opening one of SearchDoctor, SearchHospital or
 * SearchMedicals through doTask.
 */
package com.solritro.www.solritro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solritro.www.solritro.R;

public class NormalUserFragment extends Fragment{

    private ImageButton  doctor, hospital, medicals;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured when the view is created; doTask builds its intents from this context.
        context = getContext();
        return inflater.inflate(R.layout.activity_search_home,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The buttons are wired here because getView() returns the inflated layout only after
        // onCreateView has returned.
        super.onActivityCreated(savedInstanceState);

        doctor = (ImageButton) getView().findViewById(R.id.button_doctor);
        doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTask("doctor");

            }
        });

        hospital = (ImageButton) getView().findViewById(R.id.button_hospital);
        hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTask("hospital");
            }
        });

        medicals = (ImageButton) getView().findViewById(R.id.button_medicals);
        medicals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTask("medicals");
            }
        });

    }

    /**
     * Maps a key to its target screen; only "doctor", "hospital" and "medicals" are handled, the
     * three keys the click listeners above pass.
     */
    void doTask(String task){
        Intent intent=null;
        switch (task){
            case "doctor":
                intent = new Intent(context,SearchDoctor.class);
                break;
            case "hospital":
                intent = new Intent(context, SearchHospital.class);
                break;
            case "medicals":
                intent = new Intent(context, SearchMedicals.class);
                break;
        }
        startActivity(intent);
    }

}
