/*
 * Lists contacts from the local SQLite store in a RecyclerView. onCreate obtains the database
 * helper singleton and a session manager. After the activity exists, onActivityCreated sets up the
 * list with a divider, passes the user's profile phone number to the database's deleteMyPhone, and
 * then joins personal members and non-members into one list for ContactAdapter. Each database step
 * runs in its own try block, so a failure in one step does not stop the others, and the adapter is
 * created even when the list ends up empty.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.ContactAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsTab extends Fragment{
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Rebuilt on every onActivityCreated: personal members come first, then non-members, in the
     * order the database returns them.
     */
    ArrayList<Contact> phoneList;
    ContactAdapter adapter;
    RecyclerView recyclerView;
    List<String> phone;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db=SQLiteHandler.getInstance(getContext());
        session = new SessionManager(getContext());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view=inflater.inflate(R.layout.contacts,null);
        
        phone = new ArrayList<>();
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        phoneList = new ArrayList<>();
    
        // getView is non-null here because onCreateView has already returned the inflated layout.
        recyclerView = (RecyclerView)getView().findViewById(R.id.my_recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity().getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        
        try {
            
            // Exceptions in this block, such as a null profile phone, are ignored and the contact
            // queries still run.
            String phone_no = session.getProfilePhone();
            
            // Keeps only the last ten digits, e.g. "+919876543210" becomes "9876543210"; numbers
            // shorter than ten characters pass through unchanged.
            if(phone_no.length()>=10){
                phone_no = phone_no.substring(phone_no.length() - 10);
            }
            
            // Runs before the queries below, so whatever this call changes in the stored contacts
            // is already reflected in the lists read next.
            db.deleteMyPhone(phone_no);
            
        }catch (Exception e1){
        }
        
        
        
        try {
            // A null result would throw at size() and be swallowed, leaving this group out of the
            // list.
            ArrayList<Contact> ps = db.getContactAllPersonalMembers();
            if (ps.size() > 0) {
                phoneList.addAll(ps);
            }
    
    
        }catch (Exception e){
        }
        try {
            ArrayList<Contact> p = db.getContactAllNonMembers();
    
            if (p.size() > 0) {
                phoneList.addAll(p);
            }
    
        }catch (Exception e){
        }
        // The adapter gets the combined list even when it is empty, so the view always has an
        // adapter.
        adapter = new ContactAdapter(getContext(),phoneList);
        recyclerView.setAdapter(adapter);
    }
    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
