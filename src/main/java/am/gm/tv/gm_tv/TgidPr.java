/*
 * Shows one channel's programme guide as a swipeable pager with one page per calendar day.
 * onCreate reads the channel and database choice from the launching Intent, opens the matching
 * database helper, and queries the channel's programme rows ordered by start. From the earliest
 * and latest start it counts the days in between and builds a title for each day. It also picks
 * the page whose title matches the "okt_d" extra, or else the last day. The inner adapter then
 * hands each page's index, title, channel id, database number, page count and shift to
 * PageFragment_pr.newInstance.
 */
package am.gm.tv.gm_tv;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TgidPr extends AppCompatActivity  {
		
	/**
	 * Page count read by the adapter's getCount; onCreate overwrites it with dayCount before the
	 * adapter is created.
	 */
	int PAGE_COUNT = 1; 
	ViewPager pager;
	PagerAdapter pagerAdapter;
	Cursor programCursor;
	SQLiteOpenHelper dbHelper;
	SQLiteDatabase database;
	String nameg;
	String title;
	int pos;
	int dayCount;
	int dbNumber;
	/**
	 * Index of the page shown first: the last day by default, or the day whose title equals okt_d.
	 */
	int s_page = 0;
	Date dayDate;
	String[] titl_g;
	ActionBar actionBar;
	String okt_d,idgid, namef;
	int sdvig; // сдвиг программ на текущий момент времени день через столько 6х часовых блоков
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.pr); 				     
	          
	     Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pr);
	     FrameLayout fl=(FrameLayout)findViewById(R.id.container_pr);
	     
	        // The "ColorRad" preference picks the colours: 0 gives the blue theme and toolbar, 1
	        // the green one, and any other value keeps the layout's defaults.
	        if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==0)
	        {setTheme(R.style.Theme_Blue);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));fl.setBackground(getResources().getDrawable(R.drawable.content));}
	        else
	        	if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==1)
	        	{setTheme(R.style.Theme_Green);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));fl.setBackground(getResources().getDrawable(R.drawable.content1));}
	     
	      // получаем данные из другой Activity и ставим наименование листа
	        Intent intent = getIntent();
	        // dbNumber picks the DBHelper1..DBHelper5 class below, idgid selects the channel's
	        // rows, and sv2 becomes the shift added to every start value.
	        dbNumber = intent.getIntExtra("dbn", 0);
	        nameg = intent.getStringExtra("name");
	        idgid =  intent.getStringExtra("idgid");	        
	        namef = intent.getStringExtra("namef");
	        okt_d = intent.getStringExtra("okt_d");
	        sdvig = intent.getIntExtra("sv2", 0);;
	     
	     setSupportActionBar(toolbar);
	     actionBar=getSupportActionBar();
	     actionBar.setHomeButtonEnabled(true);
	     actionBar.setDisplayHomeAsUpEnabled(true);
	     actionBar.setTitle(nameg);	     
		   		
	     pos = 0;
	     
	     //определяем активную БД
	     if (dbNumber == 1) 
	     {dbHelper = new DBHelper1(this); }
	    else if (dbNumber == 2)
	     {dbHelper = new DBHelper2(this); }
       else if (dbNumber == 3)
        {dbHelper = new DBHelper3(this); }
       else if (dbNumber == 4)
       {dbHelper = new DBHelper4(this); }
       else if (dbNumber == 5)
       {dbHelper = new DBHelper5(this); }
	   
	     // The database is used only for the single query below, and the helper is closed right
	     // after it.
	     database = dbHelper.getWritableDatabase();	
	     				    
	    SimpleDateFormat s_day = new SimpleDateFormat("yyyy:MM:dd");
	    dayDate = Calendar.getInstance().getTime();
	    String minday = "",maxday = "",dayTitles[]={""};
	    int debut = 0, final_d = 0;    
	    
	    // первый и последний день программы

   		programCursor = database.query("program", null, "idgid = ?", new String[]{idgid}, null, null, "start");
   		
   		
   		if (programCursor != null) {
   	  
	 	try{
   		 programCursor.moveToFirst();
   		 	// The shift is added as sdvig*6 start units, so both ends of the range move by the
   		 	// same amount.
   		 	debut = programCursor.getInt(programCursor.getColumnIndex("start"))+sdvig*6;	   		 
   		 	programCursor.moveToLast();
   		 	final_d = programCursor.getInt(programCursor.getColumnIndex("start"))+sdvig*6;
   		 	
   		 	// Date.setTime takes milliseconds, so the stored start is scaled by 10000; formatting
   		 	// as "yyyy:MM:dd" drops the time, leaving just the day of the first and last
   		 	// programme.
   		 	dayDate.setTime(debut*10000L);
			minday = s_day.format(dayDate); 	    
			dayDate.setTime(final_d*10000L);
			maxday = s_day.format(dayDate); 
			    	    
   		}catch (Exception ex){ex.printStackTrace();}   	

  	} 		
   		// If reading the rows failed, for example because there were no rows, the catch above left
   		// minday empty, and the block below is skipped.
   		programCursor.close();
        dbHelper.close();
	    // When it is skipped, dayCount keeps its default 0 and titl_g is {""}, so the pager gets
	    // no pages.
	    if (!minday.equals(""))
	    {
	    	
	    int ymd1 = Integer.parseInt(minday.split(":")[0]);
		// Calendar months run from 0, so the month parsed from the string is lowered by one.
		int ymd2 = Integer.parseInt(minday.split(":")[1])-1;
		int ymd3 = Integer.parseInt(minday.split(":")[2]);
		
		Calendar c = new GregorianCalendar(ymd1,ymd2,ymd3);
		
		ymd1 = Integer.parseInt(maxday.split(":")[0]);
		ymd2 = Integer.parseInt(maxday.split(":")[1])-1;
		ymd3 = Integer.parseInt(maxday.split(":")[2]);
		
		Calendar c_f = new GregorianCalendar(ymd1,ymd2,ymd3);
		
		c_f.get(Calendar.DAY_OF_WEEK);
		// Counts days inclusively: if the last day is three dates after the first, the loop runs
		// three times and dayCount ends at 4.
		dayCount=1; 
		while ( c.before(c_f)  )
		{
	    dayCount = dayCount + 1;
	    c.add(Calendar.DATE, 1);	
		}
		
		dayTitles= new String[dayCount]; 
		// Defaults to the last page in case no title matches okt_d.
		s_page = dayCount-1;
		SimpleDateFormat s_dayf = new SimpleDateFormat("yyyy-MM-dd E");
		// Walks c_f back one day at a time from the last day, filling titles from the end of the
		// array, so index 0 ends up as the first day.
		for(int i=0; i < dayCount; i++)
		{
		Date dayDate = c_f.getTime();
		dayTitles[dayCount-1-i] = s_dayf.format(dayDate);
		// okt_d must match the "yyyy-MM-dd E" format exactly, including the weekday name in the
		// default locale, to select that page.
		if ( okt_d.equals(dayTitles[dayCount-1-i]) ) { s_page = dayCount-1-i;}
		
		c_f.add(Calendar.DATE, -1);
		}
	    }
	  
	    		
	    // Both are set before the adapter is built because getCount and getItem read them.
	    PAGE_COUNT = dayCount;
		titl_g = dayTitles;
    
	// Locate the ViewPager
	pager = (ViewPager) findViewById(R.id.pager_pr);
	// Set the FragmentStatePagerAdapter onto the ViewPager
	pagerAdapter = new MyFragmentPagerAdapter_pr(getSupportFragmentManager());
	pager.setAdapter(pagerAdapter);
	
	
	// Called after setAdapter so the pager has pages to jump to.
	pager.setCurrentItem(s_page);
    MyPage();
    
}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				
				return true;
			
		}
		return super.onOptionsItemSelected(item);
	} 
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        {
	          // Before ECLAIR the back key did not call onBackPressed on its own, so it is called
	          // here on the first, non-repeated press.
	          if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && event.getRepeatCount() == 0)
	              this.onBackPressed();
	        }
	      };
	      return super.onKeyDown(keyCode, event);
	  }
	
	
	@Override
	public void onBackPressed() {
	          finish();
	  }
	
	
// запоминаем выбранную страницу
	private void MyPage() {
	   
	  // Keeps pos in step with the page the user settles on.
	  pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }
	 
	    @Override
	    public void onPageScrolled(int position, float positionOffset,
	        int positionOffsetPixels) {
	    }
	 
	    @Override
	    public void onPageSelected(int position) {	     
	    	pos = position;
	    }
	  });
	}
	
	
//страницы
	private class MyFragmentPagerAdapter_pr extends FragmentStatePagerAdapter {
	 
	  public MyFragmentPagerAdapter_pr(FragmentManager fm) {
	    super(fm);
	  }
	
	  @Override
	  public Fragment getItem(int position) {
	    // Each page gets a new fragment built from its own index and day title plus the shared
	    // channel, database, count and shift values.
	    return PageFragment_pr.newInstance(position, titl_g[position],idgid,dbNumber,PAGE_COUNT,sdvig);
	  }
	
	  @Override
	  public int getCount() {
	    return PAGE_COUNT;
	  }
	
	  @Override
	  public CharSequence getPageTitle(int position) {
		  title = titl_g[position];
		  return title;
	  }
	  
	  
	}
	


}
