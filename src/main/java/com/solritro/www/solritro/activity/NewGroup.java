/*
 * Lets the user name a new group and pick members from the stored contacts, creates the group on
 * the server, and then adds each chosen member with its own request. onCreate fills the selectable
 * list from the local contact store. createGroup checks the name and the selection, then posts the
 * group. On a success reply it stores the returned group locally and hands the whole selection
 * list to AsyncContactTask. That task queues one add-member request per selected contact and
 * finishes the activity once they are queued. Each successful reply writes the member to the local
 * database and updates the status text.
 */
package com.solritro.www.solritro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.GroupMemberSelect;
import com.solritro.www.solritro.helper.GroupMemberSelectAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroup extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the per-row selection state; createGroup reads the choices back from the adapter, not
     * from arrayList.
     */
    private GroupMemberSelectAdapter adapter;
    private ArrayList<GroupMemberSelect> arrayList;
    private GroupMemberSelect groupMemberSelect;
    private Button createGroup;
    private SQLiteHandler db;
    private SessionManager sessionManager;
    /**
     * Application context, also handed to AsyncContactTask, whose toasts can fire after this
     * activity has finished.
     */
    private Context context;
    /**
     * This activity itself, passed to the task so the task can finish it once the member requests
     * are queued.
     */
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        context=getApplicationContext();
        activity=this;
        recyclerView = (RecyclerView)findViewById(R.id.members_view);
        db = SQLiteHandler.getInstance(getApplicationContext());
        sessionManager = new SessionManager(NewGroup.this);

        arrayList =  new ArrayList<>();
        // Every stored contact becomes a row except those whose phone number field holds the
        // literal marker text below, so only entries with a real number can be picked.
        for(Contact contact : db.getContactAllMembers()){
            if(!contact.getPhoneNumber().equals("This is a Group")) {
                groupMemberSelect = new GroupMemberSelect();
                groupMemberSelect.setContact(contact);
                arrayList.add(groupMemberSelect);
            }
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the same list and activity, so the user's choices live in its
        // GroupMemberSelect items.
        adapter = new GroupMemberSelectAdapter(NewGroup.this, arrayList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Checks run in a fixed order: the name first, then the selection, and only then the network
     * request. trim().matches("") is true only for text that is empty once trimmed, so "  " is
     * rejected as well as "".
     */
    public void createGroup(View v){
        boolean select = false;
        ArrayList<GroupMemberSelect> groupMemberSelects = adapter.getGroupMemberSelects();
        String groupName = ((EditText)findViewById(R.id.groupName)).getText().toString();

        if(groupName.trim().matches("")){
            Toast.makeText(NewGroup.this,"Group name required",Toast.LENGTH_LONG).show();
            return;
        }

        // Stops at the first selected row; one selected contact is enough to go on.
        for (GroupMemberSelect groupMemberSelect:groupMemberSelects){
            if(groupMemberSelect.getSelected()){
                select=true;
                break;
            }
        }

        if(select) {
            // The alert is shown and the create button hidden while the request is in flight, so
            // it cannot be pressed twice; every failure path below makes the button visible again.
            final TextView alertTextView = (TextView) findViewById(R.id.infoAlert);
            alertTextView.setVisibility(View.VISIBLE);
            final Button createButton = (Button) findViewById(R.id.createGroup);
            createButton.setVisibility(View.GONE);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_SET_GROUP, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A reply must carry a boolean "error"; when it is false it also carries
                        // group_id and group_name, and the server's name is stored, not the typed
                        // one.
                        boolean error = jObj.getBoolean("error");
                        if (!error) {
                            String groupId = jObj.getString("group_id");
                            String groupTitle = jObj.getString("group_name");

                            // The group is saved locally under the id the server returned; the
                            // task then uses that same id for every member request and local
                            // member row.
                            db.addGroup(groupTitle,groupId,sessionManager.getProfileUuid());

                            // The whole selection list is passed and the task skips unselected
                            // rows itself. execute returns at once, so the text set next shows
                            // until the first member reply replaces it.
                            AsyncContactTask asyncTask = new AsyncContactTask(NewGroup.this.context,groupId,alertTextView,activity);
                            asyncTask.execute(groupMemberSelects);
                           alertTextView.setText("Group created.. adding members...");

                        } else {
                            createButton.setVisibility(View.VISIBLE);
                            String errorMsg = jObj.getString("error_msg");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON only restores the button; no
                        // message is shown to the user.
                        e.printStackTrace();
                        createButton.setVisibility(View.VISIBLE);
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                        String message = null;
                        // NetworkError maps to "Network unavailable" and AuthFailureError to
                        // "Authentication problems"; any other VolleyError maps to "Retry".
                        if (error instanceof NetworkError) {
                            message = "Network unavailable";
                        } else if (error instanceof AuthFailureError) {
                            message = "Authentication problems";
                        } else {
                            message = "Retry";
                        }
                    createButton.setVisibility(View.VISIBLE);
                    Toast.makeText(NewGroup.this.getApplicationContext(),
                            message, Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", groupName);
                    params.put("creator_id" , sessionManager.getProfileUuid());
                    return params;
                }
            };
            // Queued on the shared request queue; the listeners above run when the reply or error
            // arrives.
            AppController.getInstance().addToRequestQueue(strReq, "Create new group");
        }else{
            Toast.makeText(context,"Select atleast single contact",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A static nested class, so it holds no hidden reference to the activity; the activity, status
     * view and context it uses are passed in explicitly. Only the first list given to execute is
     * read.
     */
    public static class AsyncContactTask extends AsyncTask<ArrayList<GroupMemberSelect>,Void,String> {
        private Context context;
        private String groupId;
        private SQLiteHandler db;
        private SessionManager sessionManager;
        private TextView textView;
        private Activity activity;

        /**
         * Builds its own SessionManager and fetches the database handler from the given context,
         * so its requests use the same profile id and store as the activity.
         */
        public AsyncContactTask(Context context, String groupId,TextView textView,Activity activity){
            this.context= context;
            this.groupId=groupId;
            this.sessionManager = new SessionManager(this.context);
            this.db = SQLiteHandler.getInstance(this.context);
            this.textView = textView;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(ArrayList<GroupMemberSelect>... arrayLists) {
            ArrayList<GroupMemberSelect> groupMemberSelects =  arrayLists[0];
            // The loop variable is final so the listener and getParams below can still read it
            // after the loop moves on; each request stays bound to its own contact.
            for(final GroupMemberSelect groupMemberSelect: groupMemberSelects){
                if(groupMemberSelect.getSelected()){
                    // One POST per selected contact, carrying the group id, the contact's uid as
                    // memberid and the current profile id as adminid.
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_SET_GROUP_MEMBER, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.getBoolean("error");
                                // A reply with "error" true leaves no local row and shows no
                                // message for that member.
                                if (!error) {
                                    // Insert new Group Member in database
                                    db.addGroupMember(groupId,groupMemberSelect.getContact());

                                    // Update group member name on alert text
                                    textView.setText(groupMemberSelect.getContact().getName()+" added..");
                                }
                            }catch(JSONException jSON){
                                // An unparseable reply, or any other exception in this handler,
                                // shows the same short toast; the loop has already moved on by
                                // then.
                                Toast.makeText(context, "Some group members not added.", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Toast.makeText(context, "Some group members not added.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors other than network or auth keep this default text. For
                            // example, a NetworkError shows "Network unavailable some group
                            // members not added.", once for each failed member.
                            String message = "Network problem...";
                            if (error instanceof NetworkError) {
                                message = "Network unavailable";
                            } else if (error instanceof AuthFailureError) {
                                message = "Authentication problems";
                            }
                            Toast.makeText(context, message + " some group members not added.", Toast.LENGTH_SHORT).show();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("groupid", groupId);
                            params.put("memberid", groupMemberSelect.getContact().getUid());
                            params.put("adminid", sessionManager.getProfileUuid());
                            return params;
                        }
                    };

                    // The request is only queued here; doInBackground does not wait for the reply
                    // before moving to the next contact.
                    AppController.getInstance().addToRequestQueue(strReq, "GET_MEMBER_DETAILS");

                }
            }
            // Runs right after the last request is queued, usually before any reply arrives; the
            // replies still write to the database and set text on the TextView held here.
            try { activity.finish(); } catch (Exception e) { activity.finish(); }
            return "Executed";
        }
    }
}
