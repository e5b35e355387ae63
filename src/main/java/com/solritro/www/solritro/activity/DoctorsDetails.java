/*
 * Shows a profile that another screen passes as a Search parcelable under the "Doctor" extra. The
 * profile photo is loaded from a URL built from the unique id. Each optional field is filled in,
 * or hidden together with its label when it has no value. When the signed-in profile's category is
 * Doctor, Pharma or Hospital, a chat section is shown whose button opens ChatRoomActivity with a
 * Contact built from the displayed profile.
 */
package com.solritro.www.solritro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.Search;
import com.solritro.www.solritro.helper.SessionManager;
import com.squareup.picasso.Picasso;

public class DoctorsDetails extends AppCompatActivity {
    private TextView name,qualification,role,landphone,system_of_medicine,address1,address2,consulting_time,experience;
    private ImageView thumb;
    /**
     * Profile shown on this screen. It is read once in onCreate and also used by the chat button's
     * click handler.
     */
    private Search search;
    private SessionManager sessionManager;
    private Typeface typeface;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);
        sessionManager=new SessionManager(this);
        // The font is loaded from assets once and applied to each value and label that is shown.
        typeface= Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");
        // A failure reading the extra or the profile category is reported in a toast, and the chat
        // section setup is skipped.
        try{
            search = getIntent().getExtras().getParcelable("Doctor");
            String type=sessionManager.getProfileCategory();
            // Only these three profile categories make the chat section visible; no other category
            // changes its visibility here.
            if(type.equals("Doctor") || type.equals("Pharma") || type.equals("Hospital")){
                findViewById(R.id.chatView).setVisibility(View.VISIBLE);
                Button doctor= (Button) findViewById(R.id.chatDoctor);
                doctor.setTypeface(typeface);
                ((TextView)findViewById(R.id.chatQuestion)).setTypeface(typeface);
                doctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent chatIntn = new Intent(getApplicationContext(), ChatRoomActivity.class);
                            // Builds the Contact from the profile's name, phone and unique id and
                            // passes it under "Contact". A failure here is shown as a toast
                            // instead of crashing the click.
                            Contact user = new Contact(0, search.getName(), search.getPhone(), "", true, search.getUnique_id(), true,"-1");
                            chatIntn.putExtra("Contact", user);
                            v.getContext().startActivity(chatIntn);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Error is " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        catch (Exception e){
            Toast.makeText(DoctorsDetails.this,"DFSDFSDF -- " + e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        name=(TextView) findViewById(R.id.title);
        qualification=(TextView) findViewById(R.id.qualification);
        thumb = (ImageView) findViewById(R.id.thumb);
        role=(TextView) findViewById(R.id.role);
        landphone=(TextView) findViewById(R.id.landphone);
        system_of_medicine=(TextView) findViewById(R.id.system_of_medicine);
        address1=(TextView) findViewById(R.id.address1);
        address2=(TextView) findViewById(R.id.address2);
        consulting_time=(TextView) findViewById(R.id.consulting_time);
        experience=(TextView) findViewById(R.id.experience);
        // The photo URL is the base URL plus the unique id plus ".jpg"; for example, id "abc"
        // gives base + "abc.jpg". The image is resized to 200x150 and center-cropped, and the
        // wallpaper drawable is shown if loading fails.
        Picasso.with(getApplicationContext()).load(AppConfig.URL_PROFILE_PHOTO_URL+search.getUnique_id()+".jpg")
                .resize(200, 150).centerCrop().error(R.drawable.wallpaper).into(thumb);
        name.setText(search.getName());
        name.setTypeface(typeface);
        TextView txtQualification=(TextView)findViewById(R.id.txtQualification);
        String q=search.getQualification();
        // Each optional field follows this pattern: a non-empty value is shown with its label in
        // the custom font, and an empty one hides both views.
        if(!q.isEmpty()){
            qualification.setText(q);
            txtQualification.setTypeface(typeface);
            qualification.setTypeface(typeface);
        }
        else{
            qualification.setVisibility(View.GONE);
            txtQualification.setVisibility(View.GONE);
        }
        TextView txtRole=(TextView)findViewById(R.id.txtRole);
        String r=search.getRole();
        if(!r.isEmpty()){
            role.setText(r);
            role.setTypeface(typeface);
            txtRole.setTypeface(typeface);
        }
        else{
            role.setVisibility(View.GONE);
            txtRole.setVisibility(View.GONE);
        }
        TextView txtContact=(TextView)findViewById(R.id.txtContact);
        String l=search.getLandphone();
        if(!l.isEmpty()){
            landphone.setText(l);
            landphone.setTypeface(typeface);
            txtContact.setTypeface(typeface);
        }
        else{
            txtContact.setVisibility(View.GONE);
            landphone.setVisibility(View.GONE);
        }
        TextView txtSoM=(TextView)findViewById(R.id.txtSoM);
        String s=search.getSystem_of_medicine();
        if(!s.isEmpty()){
            system_of_medicine.setText(s);
            system_of_medicine.setTypeface(typeface);
            txtSoM.setTypeface(typeface);
        }
        else{
            system_of_medicine.setVisibility(View.GONE);
            txtSoM.setVisibility(View.GONE);
        }
        TextView txtAddress1=(TextView)findViewById(R.id.txtAddress1);
        String a1=search.getAddress1();
        if(!a1.isEmpty()){
            address1.setText(a1);
            address1.setTypeface(typeface);
            txtAddress1.setTypeface(typeface);
        }
        else{
            address1.setVisibility(View.GONE);
            txtAddress1.setVisibility(View.GONE);
        }
        TextView txtAddress2=(TextView)findViewById(R.id.txtAddress2);
        String a2=search.getAddress2();
        if(!a2.isEmpty()){
            address2.setText(a2);
            address2.setTypeface(typeface);
            txtAddress2.setTypeface(typeface);
        }
        else{
            address2.setVisibility(View.GONE);
            txtAddress2.setVisibility(View.GONE);
        }
        TextView txtConsulting=(TextView)findViewById(R.id.txtConsulting);
        String c=search.getConsulting_time();
        if(!c.isEmpty()){
            consulting_time.setText(c);
            consulting_time.setTypeface(typeface);
            txtConsulting.setTypeface(typeface);
        }
        else{
            consulting_time.setVisibility(View.GONE);
            txtConsulting.setVisibility(View.GONE);
        }
        TextView txtExperience=(TextView)findViewById(R.id.txtExperience);
        String e=search.getExperience();
        // Experience is set before the check below and then either overwritten with the same value
        // or hidden.
        experience.setText(search.getExperience());
        txtExperience.setTypeface(typeface);
        // Experience uses "0", not the empty string, as its no-value marker. For example, "0"
        // hides the row, while "" would show an empty value.
        if(!e.equals("0")){
            experience.setText(e);
            experience.setTypeface(typeface);
            txtExperience.setTypeface(typeface);
        }
        else{
            experience.setVisibility(View.GONE);
            txtExperience.setVisibility(View.GONE);
        }

    }
}
