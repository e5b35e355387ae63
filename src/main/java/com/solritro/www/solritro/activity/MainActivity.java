/*
 * Sets up the toolbar, a three-tab ViewPager and the options menu. A submitted search opens
 * SearchResult with the query and type Search_ALL, then empties the box. Each menu item starts its
 * screen. The profile item picks its editor by the stored category, and logout clears the session
 * and the local users, then returns to SplashScreen and finishes this activity.
 */
package com.solritro.www.solritro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the Doctor, Pharma and Hospital accounts: the tabs and the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // TabAdapter creates its three fragments when it is constructed, and the pager shows them
        // through the support fragment manager.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchResult.class);
                intent.putExtra("Search_QUERY", query);
                intent.putExtra("Search_TYPE", "Search_ALL");
                startActivity(intent);
                // Passing false empties the box without submitting again, and clearing focus
                // leaves a clean field on return.
                searchView.setQuery("", false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks each keystroke as handled, so typing alone never starts a
                // search.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                String category = new SessionManager(getApplicationContext()).getProfileCategory();
                // Doctor and Hospital each have their own editor, and every other category goes to
                // EditProfile; the screen is started for a result with request code 0.
                startActivityForResult(new Intent(this, category.equals("Doctor") ? EditProfileDoctor.class
                        : category.equals("Hospital") ? EditProfileHospital.class : EditProfile.class), 0);
                return true;
            case R.id.action_my_posts:
                startActivity(new Intent(this, PostActivity.class));
                return true;
            case R.id.action_new_group:
                startActivity(new Intent(this, NewGroup.class));
                return true;
            case R.id.action_articles:
                startActivity(new Intent(this, Article.class));
                return true;
            case R.id.action_conferences:
                startActivity(new Intent(this, Conference.class));
                return true;
            case R.id.action_diseases:
                startActivity(new Intent(this, Disease.class));
                return true;
            case R.id.action_drugs:
                startActivity(new Intent(this, Drug.class));
                return true;
            case R.id.action_logout:
                // The session is cleared first and then the stored users, so both stores are empty
                // before SplashScreen starts; finish removes this activity from the back stack.
                new SessionManager(getApplicationContext()).clearAll();
                SQLiteHandler.getInstance(getApplicationContext()).deleteUsers();
                startActivity(new Intent(this, SplashScreen.class));
                finish();
                return true;
        }
        // Items not matched above get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment and title lists are kept in step by index: 0 is HomeFeed with "Feed", 1 is
     * ChatRooms with "Chats", 2 is ContactsTab with "Contacts".
     */
    private static class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabAdapter(FragmentManager manager) {
            super(manager);
            fragments.add(new HomeFeed());
            titles.add("Feed");
            fragments.add(new ChatRooms());
            titles.add("Chats");
            fragments.add(new ContactsTab());
            titles.add("Contacts");
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the instances made in the constructor, without creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
