/*
 * Adds more members to an existing group, whose id arrives as the "Group_ID" intent extra.
 * onCreate lists only the contacts that the local database reports as not yet in that group.
 * createGroup checks that at least one is chosen and hands the list to AsyncContactTask. The task
 * posts one add-member request per selected contact and finishes the activity once all are queued.
 * Each successful reply records the member locally and updates the status text. No server call
 * runs before the member requests.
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

public class NewGroupMember extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GroupMemberSelectAdapter adapter;
    private ArrayList<GroupMemberSelect> arrayList;
    private GroupMemberSelect groupMemberSelect;
    private Button createGroup;
    private SQLiteHandler db;
    private SessionManager sessionManager;
    private String groupId;
    private Context context;
    /**
     * This activity, passed to the task so the task can finish it once the member requests are
     * queued.
     */
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_group_member);
        context = getApplicationContext();
        activity=this;
        recyclerView = (RecyclerView)findViewById(R.id.members_view);
        db = SQLiteHandler.getInstance(getApplicationContext());
        sessionManager = new SessionManager(NewGroupMember.this);
        // The launching intent must carry extras; if the "Group_ID" key is absent, getString
        // yields null and that null is used for both the query and every request.
        groupId = this.getIntent().getExtras().getString("Group_ID");

        arrayList =  new ArrayList<>();
        // The query alone decides who is offered; no phone-number filtering is applied here.
        for(Contact contact : db.getContactAllNonMembersInGroup(groupId)){
            groupMemberSelect = new GroupMemberSelect();
            groupMemberSelect.setContact(contact);
            arrayList.add(groupMemberSelect);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupMemberSelectAdapter(NewGroupMember.this, arrayList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts the member requests for the current selection; nothing is hidden or disabled first,
     * and the method returns as soon as the task is started.
     */
    public void createGroup(View v){
        boolean select = false;
        ArrayList<GroupMemberSelect> groupMemberSelects = adapter.getGroupMemberSelects();

        // Stops at the first selected row; the task later walks the full list again and sends only
        // the selected ones.
        for (GroupMemberSelect groupMemberSelect:groupMemberSelects){
            if(groupMemberSelect.getSelected()){
                select=true;
                break;
            }
        }

        // Looked up once: it either receives the prompt below or is handed to the task, whose
        // replies overwrite it with each added member's name.
        TextView alertTextView = (TextView)findViewById(R.id.infoAlert);
        if(select) {
            // The application context is passed, so the task's toasts can still be shown after
            // this activity finishes.
            AsyncContactTask asyncTask = new AsyncContactTask(context,groupId,alertTextView,activity);
            asyncTask.execute(groupMemberSelects);
        }else{
            alertTextView.setText("Select atleast one contact");
        }
    }


    /**
     * Kept static so it carries no implicit reference to the activity; it receives everything it
     * needs through the constructor, and only the first list passed to execute is read.
     */
    public static class AsyncContactTask extends AsyncTask<ArrayList<GroupMemberSelect>,Void,String> {
        private Context context;
        private String groupId;
        private SQLiteHandler db;
        private SessionManager sessionManager;
        private TextView textView;
        private Activity activity;

        /**
         * Creates a SessionManager and database handler from the given context, so adminid and
         * local writes use the same session and store as the screen.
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
            // Final so each request's listener and params keep this specific contact after the
            // loop advances.
            for(final GroupMemberSelect groupMemberSelect: groupMemberSelects){
                if(groupMemberSelect.getSelected()){
                    // Sends groupid, the contact's uid as memberid and the current profile id as
                    // adminid for each selected contact; unselected rows send nothing.
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_SET_GROUP_MEMBER, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.getBoolean("error");
                                // Only a reply with "error" false writes the member locally; a
                                // reply with "error" true is dropped silently.
                                if (!error) {
                                    // Insert new Group Member in database
                                    db.addGroupMember(groupId,groupMemberSelect.getContact());

                                    // Update group member name on alert text
                                    textView.setText(groupMemberSelect.getContact().getName()+" added..");
                                }
                            }catch(JSONException jSON){
                                // Both branches show the same toast, so a malformed reply and a
                                // failure while saving look alike to the user.
                                Toast.makeText(context, "Some group members not added.", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Toast.makeText(context, "Some group members not added.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The prefix is chosen by error type and joined to the fixed suffix,
                            // for example "Authentication problems some group members not added."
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

                    // Only queued; replies come back later on the listeners above, in whatever
                    // order the server answers.
                    AppController.getInstance().addToRequestQueue(strReq, "GET_MEMBER_DETAILS");

                }
            }
            // Reached as soon as every selected contact's request is queued, not when the replies
            // arrive.
            try { activity.finish(); } catch (Exception e) { activity.finish(); }
            return "Executed";
        }
    }
}
