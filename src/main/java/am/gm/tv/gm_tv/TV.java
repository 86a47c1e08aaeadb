/*
 * Shows the channel lists as swipeable category pages under an action-bar list spinner, with a
 * navigation drawer, a search field and a two-press back exit. The spinner entries come from the
 * p_list table plus a fixed sixth entry. Choosing an entry stores it as nav_poz and resolves its
 * table into dbName. It then counts and reads the categories of that list's channels, builds the
 * page titles in titl, and installs one of two pager adapters chosen by the vid preference. Both
 * adapters build their pages from the shared fields titl, dbName and PAGE_COUNT, so all three are
 * set before setAdapter. The search listener filters the static adapter array of the same fragment
 * class at index pos, which the page-change listener keeps in step; up() rebuilds the pages when
 * other code asks through AdapterUp.
 */
package am.gm.tv.gm_tv;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

public class TV extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActionBar.OnNavigationListener,AdapterUp {
    SharedPreferences sPref;
    SharedPreferences.Editor editor;
    DialogFragment dlg2;
    DialogFragment dlg3;
    ActionBar actionBar;
    /**
     * Entries of the list spinner. p_list rows fill the slots from 0, and unfilled slots up to 4
     * get the R.string.non text. Slot 5 holds R.string.start2 unless p_list has six rows, and
     * choosing slot 5 opens "favorit".
     */
    String[] data = new String[6];
    String[] itemPrefCucak = {
            "Text1",
            "Text2",
            "Text3",
            "Text4",
            "Text5",

    };
    /**
     * pos is the index of the page shown and is read by the search listeners. vid is the view mode
     * from the "vid" preference: 0 selects the PageFragment1 adapter, any other value
     * PageFragment2. kol is the category count of the current list, and search is wired only while
     * it is above zero.
     */
    int pos, vid, kol;
    /**
     * Time of the last back press in milliseconds; it is static, so it outlives this activity
     * instance.
     */
    private static long back_pressed;
    /**
     * Set to 1 when the last press came more than 2000 ms after the one before it, 2 otherwise;
     * the delayed exit toast shows only while it is still 1.
     */
    private static int back;
    /**
     * dbName holds the table of the selected list: "spisokN", "favorit", or an empty string when
     * p_list has no row at that position. searchText is the current query and is non-null while a
     * filter is applied.
     */
    String dbName, searchText, title;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    /**
     * Number of pager pages: one plus the category count, or 1 when the list has no categories.
     */
    int PAGE_COUNT = 1;
    String[] titl;
    /**
     * Built-in titles: tname[0] names the first page, and tname[c + 1] names category c for c from
     * 0 to 7.
     */
    String[] tname = new String[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View view = findViewById(R.id.drawer_layout);
        sPref = getSharedPreferences("TV", MODE_PRIVATE);
        editor = sPref.edit();

        // The "intent" flag in the "TV" preferences is reset to 0 each time this activity is
        // created.
        if (sPref.getInt("intent", 0) == 1) {
            editor.putInt("intent", 0);
            editor.commit();
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        // ColorRad 0 selects the blue colors and theme and 1 the green ones; any other value
        // leaves the layout's defaults.
        if (sPref.getInt("ColorRad", 0) == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));
            view.setBackground(getResources().getDrawable(R.drawable.content));
            header.findViewById(R.id.header).setBackground(getResources().getDrawable(R.drawable.side_nav_bar));
            toolbar.setPopupTheme(R.style.Popup_Blue);
            setTheme(R.style.Theme_Blue);
        } else if (sPref.getInt("ColorRad", 0) == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));
            view.setBackground(getResources().getDrawable(R.drawable.content1));
            header.findViewById(R.id.header).setBackground(getResources().getDrawable(R.drawable.side_nav_bar1));
            toolbar.setPopupTheme(R.style.Popup_Green);
            setTheme(R.style.Theme_Green);
        }
        tname[0] = getResources().getString(R.string.title0);
        tname[1] = getResources().getString(R.string.title1);
        tname[2] = getResources().getString(R.string.title2);
        tname[3] = getResources().getString(R.string.title3);
        tname[4] = getResources().getString(R.string.title4);
        tname[5] = getResources().getString(R.string.title5);
        tname[6] = getResources().getString(R.string.title6);
        tname[7] = getResources().getString(R.string.title7);
        tname[8] = getResources().getString(R.string.title8);
        actionBar = getSupportActionBar();
        getSupportActionBar().setTitle("");
        // Slot 5 is filled before the query runs, so a sixth p_list row overwrites it.
        data[5] = getResources().getString(R.string.start2);

        Cursor cursor;
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Rows of p_list are read in query order. The list callback uses the same query with
        // moveToPosition, so spinner index p matches row p.
        cursor = database.query("p_list", null, null, null, null, null, null);
        int i = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {

                    data[i] = cursor.getString(cursor.getColumnIndex("list_name"));

                    i++;
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        dbHelper.close();

        // Remaining list slots (except the last one) are marked as empty
        for (int y = i; y < data.length - 1; y++) {

            data[y] = getResources().getString(R.string.non);

        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.actionbar_spinner, data);
        actionBar.setListNavigationCallbacks(adapter, this);
        pager = (ViewPager) findViewById(R.id.pager);
        // The last chosen list is restored from nav_poz. pager is looked up first because the
        // selection callback sets its adapter.
        int navPos = sPref.getInt("nav_poz", 0);
        actionBar.setSelectedNavigationItem(navPos);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Example: with back_pressed at 10000, a press at 10500 gives a gap of 500, so back
            // becomes 2 and, since 12000 > 10500, the app exits. A press at 13000 gives a gap of
            // 3000, so back becomes 1 and only the toast is scheduled. A gap of exactly 2000
            // neither exits nor schedules it.
            if (System.currentTimeMillis() - back_pressed > 2000) back = 1;
            else back = 2;
            if (back_pressed + 2000 > System.currentTimeMillis()) {

                // Before leaving, gm_start = 1 is written to the "gid" preferences.
                SharedPreferences.Editor editor = getSharedPreferences("gid", MODE_PRIVATE).edit();

                editor.putInt("gm_start", 1);
                editor.commit();
                super.onBackPressed();
            } else if (back == 1) {
                // The toast waits 1000 ms and is dropped if another press in that time has set
                // back to 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (back == 1)
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }
            // Every press made while the drawer is closed updates the timestamp, including the one
            // that exits.
            back_pressed = System.currentTimeMillis();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.tv, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

            // With no categories (kol 0) no query listener is set, so typed text filters nothing.
            // The menu is rebuilt by invalidateOptionsMenu after each list change, page change and
            // restore, so this branch sees the current kol and vid.
            if (kol > 0) {

                // vid picks the same fragment class the pager adapter uses, so the filter reaches
                // the static adapter of the shown page. pos is read at each callback, not when the
                // menu is built.
                if (vid == 0) {

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String s) {
                            PageFragment1.myAdapter[pos].getFilter().filter(s);
                            // Keeping the query lets the page-change listener clear this filter
                            // when the user swipes to another page.
                            searchText = s;
                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            PageFragment1.myAdapter[pos].getFilter().filter(s);

                            // Submitting filters once more and then hides the soft keyboard.
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);


                            return true;
                        }
                    });
                } else {

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String s) {
                            // Same handling as above, for the PageFragment2 adapters.
                            PageFragment2.myAdapter[pos].getFilter().filter(s);
                            searchText = s;
                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            PageFragment2.myAdapter[pos].getFilter().filter(s);

                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);


                            return true;
                        }
                    });

                }
            }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            // Both dialogs share the field dlg2 and the tag "dlg2".
            case R.id.action_settings:
                dlg2 = new DialogVid();
                dlg2.show(getFragmentManager(), "dlg2");

                return true;
            case R.id.action_sort:
                dlg2 = new DialogSort();
                dlg2.show(getFragmentManager(), "dlg2");

                return true;

            default:
                break;

        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();

        // Each of the first four items opens another activity and finishes this one; About and
        // Share only show a dialog over it.
        if (id == R.id.play) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(TV.this, UpravSpiskami.class));
            finish();

        } else if (id == R.id.category) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(TV.this, UpravCategori.class));
            finish();

        } else if (id == R.id.tgid) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(TV.this, Tgid.class));
            finish();

        } else if (id == R.id.setings) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(TV.this, Setings.class));
            finish();

        } else if (id == R.id.about) {
            drawer.closeDrawer(GravityCompat.START);
            dlg3 = new DialogAbout();
            dlg3.show(getFragmentManager(), "dlg3");


        } else if (id == R.id.nav_share) {
            drawer.closeDrawer(GravityCompat.START);
            dlg3 = new DP();
            dlg3.show(getFragmentManager(), "dlg3");

        }

        return true;
    }

    /**
     * Spinner callback: turns the list position into a table name and rebuilds the pager for that
     * table.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // vid is re-read here, so a changed view mode takes effect on the next list choice.
        vid = sPref.getInt("vid", 0);

        editor.putInt("nav_poz", itemPosition);
        editor.commit();

        actionBar.invalidateOptionsMenu();

        // pos goes back to the first page, because a new adapter starts at page 0.
        pos = 0;

        int p = itemPosition;

        Cursor cursor;

        // Position 5 is the favourites list, the others come from p_list
        if (p != 5) {

            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            cursor = database.query("p_list", null, null, null, null, null, null);

            if (cursor != null) {
                // moveToPosition fails when p is past the last row, such as a slot showing the non
                // text. That leaves dbName empty and gives a single blank page.
                if (cursor.moveToPosition(p)) {
                    // Example: a row with db_num 3 gives the table "spisok3".
                    dbName = "spisok" + cursor.getInt(cursor.getColumnIndex("db_num"));
                } else
                    dbName = "";
            }
            cursor.close();
            dbHelper.close();
        } else {
            dbName = "favorit";
        }


        Log.d("bbb", "p="+p+"  "+dbName);


        // Requiring a length above 1 excludes the empty name set for a missing row.
        if (dbName.length() > 1) {

            kol = kol_cat(dbName);

            if (kol > 0) {
                // Example: categories {0, 3, 9} give kol 3 and PAGE_COUNT 4. The titles become
                // {tname[0], tname[1], tname[4], the categori name for 9}.
                PAGE_COUNT = kol + 1;
                int[] cat;
                cat = new int[kol];
                cat = cat(dbName, kol);
                titl = new String[kol + 1];

                titl[0] = tname[0];
                DBHelper dbHelper = new DBHelper(this);
                SQLiteDatabase database = dbHelper.getWritableDatabase();


                for (int i = 0; i < cat.length; i++) {

                    // Categories below 8 take a built-in title; others look up their name in
                    // categori, and titl[i + 1] stays null when no row matches.
                    if (cat[i] < 8) {
                        titl[i + 1] = tname[cat[i] + 1];
                    } else {
                        cursor = database.query("categori", null, "cat == " + cat[i], null, null, null, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {


                                titl[i + 1] = cursor.getString(cursor.getColumnIndex("name"));


                            }
                        }
                        cursor.close();
                    }
                }
                dbHelper.close();

                // A new adapter replaces all pages, and the matching page-change listener is
                // installed after it.
                if (vid == 0) {
                    pagerAdapter = new MyFragmentPagerAdapter1(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    MyPage1();

                } else {
                    pagerAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    MyPage2();

                }

            } else {
                // A list with no categorised channels gets one page; its tab still reads title0,
                // because getPageTitle ignores titl[0].
                PAGE_COUNT = 1;
                titl = new String[1];
                titl[0] = "";

                if (vid == 0) {
                    pagerAdapter = new MyFragmentPagerAdapter1(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    MyPage1();

                } else {
                    pagerAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    MyPage2();
                }


            }
        } else {
            PAGE_COUNT = 1;
            titl = new String[1];
            titl[0] = "";

            if (vid == 0) {
                pagerAdapter = new MyFragmentPagerAdapter1(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage1();

            } else {
                pagerAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage2();
            }


        }

        // Returning false reports the selection as not handled.
        return false;
    }


    /**
     * Counts the distinct categories among the list's channels. It joins the list table (PL) with
     * its channel table (PS) on PL.namef = PS.name, groups by PS.cat and counts the rows. Channels
     * with no matching name are left out, and an empty result gives 0.
     */
    private int kol_cat(String db_name) {
        Cursor cursor;
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int k = 0;
        String s;
        if (!db_name.equals("favorit")) {
            // The channel table takes the text after the first "k" of the list name: "spisok3"
            // splits into "spiso" and "3", giving "chanel3"; favorit uses plain "chanel".
            s = "chanel" + db_name.split("k")[1];
        } else
            s = "chanel";

        cursor = database.query(db_name + " as PL inner join " + s + " as PS on PL.namef = PS.name", null, null, null, "PS.cat", null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {

                    k++;
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        dbHelper.close();
        return k;


    }

    /**
     * Returns the distinct category numbers of the same join, ascending. n must equal the kol_cat
     * result for the same table, since the array is sized by it and filled with one value per
     * group.
     */
    private int[] cat(String db_name, int n) {
        Cursor cursor;
        String s;
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (!db_name.equals("favorit")) {
            s = "chanel" + db_name.split("k")[1];
        } else
            s = "chanel";

        String table = db_name + " as PL inner join " + s + " as PS on PL.namef = PS.name";
        int k = 0;

        int[] cat = new int[n];


        // Ordering by cat fixes the page order: page i + 1 shows the i-th smallest category.
        cursor = database.query(table, null, null, null, "PS.cat", null, "cat");

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {


                    cat[k] = cursor.getInt(cursor.getColumnIndex("cat"));

                    k++;
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        dbHelper.close();

        return cat;

    }

    /**
     * Rebuilds the pages for dbname and then moves to page, since setting a new adapter starts at
     * page 0.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void up(int a, int page, String dbname) {

        // The menu is rebuilt so the search listener matches the new kol.
        actionBar.invalidateOptionsMenu();
        refresh(dbname);
        pager.setCurrentItem(page);
    }

    /**
     * Repeats the page build of the list callback for a known table name and uses the vid already
     * held instead of re-reading it. The pages themselves are created with the dbName field, not
     * db_name.
     */
    private void refresh(String db_name) {

        kol = kol_cat(db_name);

        if (kol > 0) {
            PAGE_COUNT = kol + 1;
            int[] cat;
            cat = new int[kol];
            cat = cat(db_name, kol);
            titl = new String[kol + 1];

            titl[0] = tname[0];
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase database = dbHelper.getWritableDatabase();


            Cursor cursor;
            for (int i = 0; i < cat.length; i++) {

                if (cat[i] < 8) {
                    titl[i + 1] = tname[cat[i] + 1];
                } else {
                    cursor = database.query("categori", null, "cat == " + cat[i], null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {


                            titl[i + 1] = cursor.getString(cursor.getColumnIndex("name"));


                        }
                    }
                    cursor.close();
                }
            }

            dbHelper.close();

            if (vid == 0) {
                pagerAdapter = new MyFragmentPagerAdapter1(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage1();
            } else {
                pagerAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage2();
            }

        } else {
            PAGE_COUNT = 1;
            titl = new String[1];
            titl[0] = "";

            if (vid == 0) {
                pagerAdapter = new MyFragmentPagerAdapter1(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage1();
            } else {
                pagerAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                MyPage2();
            }

        }

    }


    /**
     * Keeps pos on the page shown, for the search listener. When a query was typed, the adapter of
     * the page left gets an empty filter and the query is forgotten.
     */
    private void MyPage1() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int page) {
                actionBar.invalidateOptionsMenu();
                if (searchText != null) {
                    PageFragment1.myAdapter[pos].getFilter().filter("");
                    searchText = null;
                }
                // pos is updated only after the old page's filter is cleared, since that call must
                // still reach the page being left.
                pos = page;
            }


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }


            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Same as MyPage1 but for the PageFragment2 adapters, which are used when vid is not 0.
     */
    private void MyPage2() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int page) {
                actionBar.invalidateOptionsMenu();
                if (searchText != null) {
                    PageFragment2.myAdapter[pos].getFilter().filter("");
                    searchText = null;
                }
                pos = page;
            }


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }


            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // pos is saved under "asd" and read back in onRestoreInstanceState.
        savedInstanceState.putInt("asd", pos);

        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pos = savedInstanceState.getInt("asd");
        // Rebuilding the menu after restore points the search listener at the restored page.
        actionBar.invalidateOptionsMenu();

    }


    /**
     * Pager adapter used when vid is not 0. FragmentStatePagerAdapter keeps only the saved state
     * of pages that have left the screen.
     */
    private class MyFragmentPagerAdapter2 extends FragmentStatePagerAdapter {


        public MyFragmentPagerAdapter2(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int index) {
            // FragmentStatePagerAdapter calls this again for pages it has dropped, so titl, dbName
            // and PAGE_COUNT must still match the current list.
            return PageFragment2.newInstance(index, titl[index], dbName, PAGE_COUNT);
        }


        @Override
        public int getCount() {

            // Returns the shared PAGE_COUNT, which is set before each adapter is created.
            return PAGE_COUNT;
        }


        @Override
        public CharSequence getPageTitle(int index) {
            // Page 0 always shows the title0 string, so titl[0], which is "" for a list without
            // categories, never reaches the tab.
            if (index == 0)
                title = getResources().getString(R.string.title0);
            else
                title = titl[index];

            return title;
        }
    }

    /**
     * Pager adapter used when vid is 0; it builds PageFragment1 pages from the same shared fields.
     */
    private class MyFragmentPagerAdapter1 extends FragmentStatePagerAdapter {


        public MyFragmentPagerAdapter1(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int index) {
            // index is used to read titl, so PAGE_COUNT must not exceed titl.length.
            return PageFragment1.newInstance(index, titl[index], dbName, PAGE_COUNT);
        }


        @Override
        public int getCount() {

            return PAGE_COUNT;
        }


        @Override
        public CharSequence getPageTitle(int index) {
            if (index == 0)
                title = getResources().getString(R.string.title0);
            else
                title = titl[index];

            return title;
        }
    }
}
