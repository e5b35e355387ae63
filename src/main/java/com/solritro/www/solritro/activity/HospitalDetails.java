/*
 * Shows one hospital that arrives as a Parcelable SearchHospital under "Hospital" in the launch
 * intent. Its text fields are copied into the layout's text views, and its picture is loaded with
 * Picasso by the hospital's unique id.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.squareup.picasso.Picasso;

public class HospitalDetails extends AppCompatActivity {

    private TextView name,specialities,amenities,services,tpa,contact,contact_no,fax,website;
    private ImageView thumb;
    /**
     * Set once in onCreate from the intent extras and then only read.
     */
    private com.solritro.www.solritro.data.SearchHospital search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_details);

        try {
            // A failure to read the extras is reported with a toast.
            Bundle extras = getIntent().getExtras();
            search = extras.getParcelable("Hospital");
        }catch (Exception e){
            Toast.makeText(this,"DFSDFSDF -- "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        name = (TextView) findViewById(R.id.title);
        specialities = (TextView) findViewById(R.id.specialities);
        amenities = (TextView) findViewById(R.id.amenities);
        services = (TextView) findViewById(R.id.services);
        tpa = (TextView) findViewById(R.id.tpa);
        contact = (TextView) findViewById(R.id.contact);
        contact_no = (TextView) findViewById(R.id.contact_no);
        fax = (TextView) findViewById(R.id.fax);
        website = (TextView) findViewById(R.id.website);
        thumb = (ImageView) findViewById(R.id.thumb);

        // name
        name.setText(search.getName());

        specialities.setText(search.getSpecialities());

        amenities.setText(search.getAmenities());

        services.setText(search.getServices());

        tpa.setText(search.getTpa());

        contact.setText(search.getContact());

        contact_no.setText(search.getContact_no());

        fax.setText(search.getFax());

        website.setText(search.getWebsite());

        // The picture URL is the profile-photo base plus the hospital's unique id plus ".jpg"; the
        // image is resized to 200 by 150, center-cropped to fill that box, and replaced by the
        // wallpaper drawable on error.
        Picasso.with(getApplicationContext()).load(AppConfig.URL_PROFILE_PHOTO_URL + search.getUnique_id()+ ".jpg")
                .resize(200,150)
                .centerCrop()
                .error(R.drawable.wallpaper)
                .into(thumb);


    }

}
