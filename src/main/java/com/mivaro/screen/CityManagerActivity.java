/*
 * Shows the user's saved cities as a draggable grid of weather tiles, each with today's icon and
 * temperature, followed by a final "add" tile. It builds its fields from collections handed out by
 * the DataManager singleton in onCreate. initCityList then turns them into CityWeather tiles for
 * CityGridAdapter. Adding a city comes back through onActivityResult, which updates those
 * collections and the tile list. It may also broadcast an update request. The options menu wipes
 * every city, and onPause writes the city order back to the database. A broadcast receiver for
 * update-finished, update-failed and service-success actions is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.NetworkState;
import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.function.DragGridView;
import com.mivaro.weather.listeners.ForecastService;
import com.mivaro.weather.parser.WeatherFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityManagerActivity extends Activity {
    String currentCity;
    ImageButton addButton;
    ArrayList cityIds;
    Animation rotateAnimation;
    ImageView defaultCityIcon;
    WeatherFetcher weatherLoader;
    Map cityStateMap;
    DataManager cityDataManager;
    HashMap cityInfoMap;
    List cityItems;
    CityGridAdapter gridAdapter;
    List cityNames;
    private String addedCity;
    private String waitUpdateText;
    private String locationName;
    /**
     * Date code from ForecastUtil.getDateCode(-1), set in initCityList; delete-all keeps only
     * forecast rows whose SAVE_DATE equals it.
     */
    private static int lastSaveDate;
    private boolean foundWeather;
    private DragGridView cityGrid;
    private CityUpdateReceiver updateReceiver;
    public int selectedPosition;
    private Button backButton;
    private static boolean pendingUpdate = true;
    /**
     * Set true in onCreate and false in onDestroy so other classes can ask, through
     * isInForeground, whether this screen exists.
     */
    private static boolean inForeground;
    NetworkState networkHelper;
    Map cityForecastMap;
    Map cityExtraMap;
    Map cityPubFlagMap;
    Handler uiHandler;
    Thread updateThread;
    Integer gridBgRes;
    Integer addBgRes;
    Integer naRes;
    int refreshIndex;
    /**
     * While true, the back key only leaves edit mode and restores the add button and default-city
     * icon instead of closing the screen.
     */
    boolean editMode;
    /**
     * Set false in onCreate; while true, the menu key does not open the options menu.
     */
    boolean isUpdating;
    public CityManagerActivity()
    {
        gridBgRes = R.drawable.manager_grid_bg;
        addBgRes = R.drawable.manager_grid_add_bg;
        naRes = R.drawable.citymanager_na;
        foundWeather = false;
        refreshIndex = 0;
        selectedPosition = -1;
        updateReceiver = null;
        uiHandler = new UpdateHandler( this );
        // Holds the last city returned by the add screen; this value stands until a result
        // replaces it.
        addedCity = "add_city";
        editMode = false;
    }

    public static void setInForeground( boolean flag ) {
        inForeground = flag;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    /**
     * Must run after onCreate has filled cityNames and the forecast and flag maps, because it
     * reads them to build one tile per city, then the add tile, then wires the grid's listeners.
     */
    private void initCityList() {
        locationName = getString( R.string.location );
	// Selects the city row whose LOCATION column equals the localized location string, and takes
	// its CITYS value as the current city.
	String where = (new StringBuilder("LOCATION = '")).append(locationName).append("'").toString();
	Cursor cursor = getApplicationContext().getContentResolver().query( CityTable.cityUri, null, where, null, null );
	if( cursor != null && cursor.moveToFirst() ) {
	    currentCity = cursor.getString( cursor.getColumnIndex("CITYS") );
        } else {
	    currentCity = "";
        }
	if( cursor != null )
	{
	    cursor.close();
        }
        addButton = (ImageButton)findViewById( R.id.manager_city_add );
        defaultCityIcon = (ImageView)findViewById( (R.id.manager_city_default) );
        backButton = (Button)findViewById( R.id.back );
        addButton.setOnClickListener( new ManagerClickListener(this) );
        backButton.setOnClickListener( new ManagerClickListener(this) );
        cityItems = new ArrayList();
	int todayDateCode = ForecastUtil.getTodayDateCode();
	lastSaveDate = ForecastUtil.getDateCode( -1 );
        waitUpdateText = getString( R.string.wait_update );
        if( cityNames != null && cityNames.size() > 0 )
        {
            int citySize = cityNames.size();
            for( int i = 0; i < citySize; i++ )
            {
                // A city with no PUBFLAG entry gets no tile, so the grid can hold fewer city tiles
                // than cityNames has entries.
                if( cityPubFlagMap.get( (new StringBuilder(String.valueOf((String)cityNames.get(i)))).append("PUBFLAG").toString() ) == null )
                {
                    continue;
                }
                // a PUBFLAG of -1 means the city has no weather data yet
                if( ((Integer)cityPubFlagMap.get( (new StringBuilder(String.valueOf((String)cityNames.get(i)))).append("PUBFLAG").toString() )).intValue() != -1 )
                {
                    // Scans the city's forecast list for the entry whose date code equals today's;
                    // the first match builds the tile and the loop breaks.
                    for( int k = 0; k < ((List)cityForecastMap.get( cityNames.get(i) )).size(); k++ )
                    {
                        if( ((DayWeather)((List)cityForecastMap.get( cityNames.get(i) )).get( k )).getDateCode() != todayDateCode )
                        {
                            continue;
                        }
                        String weatherIcon;
                        // The icon follows the day or night condition depending on the time, but
                        // the tile's dayCondition is always taken from the day condition.
                        if( ForecastUtil.isDaytime() )
                        {
                            weatherIcon = ((DayWeather)((List)cityForecastMap.get( cityNames.get(i) )).get( k )).getDayCondition();
                        } else
                        {
                            weatherIcon = ((DayWeather)((List)cityForecastMap.get( cityNames.get(i) )).get( k )).getNightCondition();
                        }
                        int weatherIcon180 = ForecastUtil.getWeatherIcon180( weatherIcon );
                        // The generic n/a icon is swapped for this grid's own n/a drawable.
                        if( weatherIcon180 == R.drawable.m180x130_na )
                        {
                            weatherIcon180 = naRes.intValue();
                        }
                        // Appends a degree sign and C to the rounded current temperature; if
                        // roundToInt returns 24, the text is "24°C".
                        String tempText = (new StringBuilder(String.valueOf(WeatherTabActivity.roundToInt(((DayWeather)((List)cityForecastMap.get( cityNames.get(i))).get(k)).getCurrentTemp())))).append("\u00B0C").toString();
                        CityWeather cityWeather = new CityWeather();
                        // CityWeather fields carry grid data here: backgroundRes holds the
                        // background drawable, iconRes the icon drawable, dayCondition the day weather
                        // code, cityName the city name.
                        cityWeather.setBackgroundRes( gridBgRes );
                        cityWeather.setIconRes( Integer.valueOf(weatherIcon180) );
                        cityWeather.setDayCondition( ((DayWeather)((List)cityForecastMap.get( cityNames.get(i) )).get( k )).getDayCondition() );
                        cityWeather.setTemperatureText( tempText );
                        cityWeather.setCityName( (String)cityNames.get(i) );
                        cityItems.add( cityWeather );
                        // foundWeather is a field reused as a per-city flag; it is reset to false
                        // after each city so the next city's check starts clean.
                        foundWeather = true;
                        break;
                    }

                    // No forecast entry dated today: the tile shows the n/a icon and no
                    // temperature text.
                    if( !foundWeather )
                    {
                        CityWeather cityWeather = new CityWeather();
                        cityWeather.setBackgroundRes( gridBgRes );
                        cityWeather.setIconRes( naRes );
                        cityWeather.setCityName( (String)cityNames.get(i) );
                        cityItems.add( cityWeather );
                    }
                    foundWeather = false;
                } else
                {
                    // PUBFLAG -1: the tile shows the n/a icon with the waiting-for-update text.
                    CityWeather cityWeather = new CityWeather();
                    cityWeather.setBackgroundRes( gridBgRes );
                    cityWeather.setIconRes( naRes );
                    cityWeather.setTemperatureText( waitUpdateText );
                    cityWeather.setCityName( (String)cityNames.get(i) );
                    cityItems.add(cityWeather);
                }
            }

        }
        // The add tile is always appended last; onActivityResult relies on this when it removes
        // the last item before inserting a new city.
        CityWeather cityWeather = new CityWeather();
        cityWeather.setBackgroundRes( addBgRes );
        cityItems.add( cityWeather );
        rotateAnimation = AnimationUtils.loadAnimation( this, R.anim.rotateupdateimage );
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator makes the update animation turn at a constant speed.
        rotateAnimation.setInterpolator( lir );
        gridAdapter = new CityGridAdapter( this );
        cityGrid = (DragGridView)findViewById( R.id.gridView_city );
        cityGrid.setAdapter( gridAdapter );
        cityGrid.setOnItemClickListener( new ManagerItemClickListener(this) );
        cityGrid.setOnItemLongClickListener( new ManagerItemLongClickListener(this) );
        // The grid asks EditStateProvider whether touches may start a drag; drop and drag events
        // go to the reorder and drag listeners.
        cityGrid.setIsCanTouchWatcher( new EditStateProvider(this) );
        cityGrid.setDropListener( new CityReorderListener(this) );
        cityGrid.setDragListener( new CityDragListener(this) );
    }

    /**
     * Acts only on request code 1 with RESULT_OK and a non-null "addcity" extra; any other result
     * is ignored.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Cursor addCur = null;
        super.onActivityResult( requestCode, resultCode, data );
        if(RESULT_OK != resultCode)
            return;
        if(1 != requestCode)
            return;
        Bundle bundle = data.getExtras();
        if(bundle != null) {
            addedCity = bundle.getString( "addcity" );
            if( addedCity == null )
                return;
            // autocity 2 only makes the city current and redraws, with no new tile. autocity 1
            // makes it current and also adds it. Any other value, including a missing extra read
            // as 0, adds it without changing the current city.
            int autoCity = bundle.getInt( "autocity" );
            if( autoCity == 2 ) {
                currentCity = addedCity;
                gridAdapter.notifyDataSetChanged();
                return;
            }
            if( autoCity == 1 ) {
                currentCity = addedCity;
            }
            // The new city is flagged -1 (no weather yet), so a later rebuild in initCityList
            // gives it a waiting tile.
            cityPubFlagMap.put( (new StringBuilder(String.valueOf(addedCity))).append("PUBFLAG").toString(), Integer.valueOf(-1) );
            cityNames.add( addedCity );

            int id = 0;
            try {
                // Looks up the city's row id, using the name as a LIKE pattern; if no row matches
                // or the query throws, id stays 0.
                addCur = getApplicationContext().getContentResolver().query( CityTable.cityUri, null, "CITYS like ?", new String[] { addedCity }, null );
                if(addCur != null && addCur.moveToFirst() ) {
                    id = addCur.getInt( addCur.getColumnIndex("_id") );
               }
            } catch(Exception e) {
                Log.v( "CityManager", "e="+e );
            } finally {
               if( addCur != null )
                   addCur.close();
            }
            // cityIds grows with cityNames so both keep the same size; onPause saves ranks only
            // when the sizes match.
            cityIds.add( Integer.valueOf(id) );
            // The new city is the last entry, so the refresh index becomes size minus one; with
            // three cities it becomes 2.
            cityDataManager.setRefreshIndex( cityNames.size() - 1 );
            // Drops the add tile, appends the new city tile, then re-appends a fresh add tile so
            // it stays last.
            cityItems.remove( cityItems.size() - 1 );
            CityWeather cityWeather = new CityWeather();
            cityWeather.setBackgroundRes( gridBgRes );
            cityWeather.setIconRes( naRes );
            cityWeather.setTemperatureText( waitUpdateText );
            cityWeather.setCityName( addedCity );
            boolean isNetConnected = networkHelper.isNetworkAvailable();
            // With Wi-Fi enabled or a network available, asks for an update of this city with FLAG
            // -1 and replaces the waiting text with a fixed label; offline, the tile keeps the
            // waiting text.
            if( networkHelper.isWifiEnabled() || isNetConnected ) {
                Intent noPubIntent = new Intent( "com.mivaro.CityManager.ACTION_UPDATE" );
                noPubIntent.putExtra( "CITYNAME", addedCity );
                noPubIntent.putExtra( "FLAG", -1 );
                sendBroadcast( noPubIntent );
                cityWeather.setTemperatureText( "\u540c\u6b65\u4e2d" );
            }
            cityItems.add( cityWeather );
            CityWeather addWeather = new CityWeather();
            addWeather.setBackgroundRes( addBgRes );
            cityItems.add( addWeather );
            gridAdapter.notifyDataSetChanged();
      }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The DataManager collections must be assigned before initCityList runs, because it reads
        // cityNames and the forecast and flag maps.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.citymanager_layout );
        cityDataManager = DataManager.getInstance();
        cityNames = cityDataManager.getCityNames();
        cityForecastMap = cityDataManager.getForecastMap();
        weatherLoader = new WeatherFetcher( this );
        cityStateMap = cityDataManager.getPublishTimeMap();
        cityExtraMap = cityDataManager.getUpdateTimeMap();
        cityPubFlagMap = cityDataManager.getPublishFlagMap();
        cityIds = cityDataManager.getRankList();
        networkHelper = new NetworkState( this );
        cityInfoMap = DataManager.getInstance().getCityUpdateStates();
        initCityList();
        setInForeground( true );
        pendingUpdate = true;
        isUpdating = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "com.mivaro.CityManager.UPDATE_ONE_FINISH" );
        intentFilter.addAction( "com.mivaro.CityManager.UPDATE_ONE_FAIL" );
        intentFilter.addAction( "com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS" );
        // The receiver is kept in a field so onDestroy can unregister it.
        updateReceiver = new CityUpdateReceiver( this );
        registerReceiver( updateReceiver, intentFilter );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        // Adds a single item, id 1, which onOptionsItemSelected handles as delete-all.
        menu.add( 0, 1, 1, getString(R.string.deleteall) );
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        setInForeground( false );
        rotateAnimation.cancel();
        addButton.clearAnimation();
        // Nulling the field after unregistering keeps a later call from unregistering twice.
        if( updateReceiver != null )
        {
            unregisterReceiver( updateReceiver );
            updateReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean ret = true;
        // Back and menu are consumed here (ret stays true); other keys go to the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if( editMode ) {
                editMode = false;
                gridAdapter.notifyDataSetChanged();
                addButton.setEnabled( true );
                addButton.setVisibility( View.VISIBLE );
                defaultCityIcon.setVisibility( View.VISIBLE );
            } else {
                finish();
                overridePendingTransition( R.anim.hold, R.anim.slide_out_top );
            }
        } else if( keyCode == KeyEvent.KEYCODE_MENU ) {
            // The options menu opens only when ForecastService reports that its update finished
            // and this screen is not updating. Otherwise a wait toast shows, except in edit mode
            // during an update, when nothing happens.
            if( ForecastService.isUpdateFinished() ){
                if(isUpdating == false)
                    super.openOptionsMenu();
                else if((editMode == false) && (isUpdating == true))
                   Toast.makeText(this, R.string.waitupdate, Toast.LENGTH_SHORT).show();
            }else
                Toast.makeText(this, R.string.waitupdate, Toast.LENGTH_SHORT).show();
        } else {
            ret = super.onKeyDown( keyCode, event );
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() ) {                
            default:
                break;
            case 1:
                // Deletes every city row, then every forecast row whose SAVE_DATE differs from
                // lastSaveDate.
                getApplicationContext().getContentResolver().delete( CityTable.cityUri, null, null );
                getApplicationContext().getContentResolver().delete( ForecastTable.forecastUri, (new StringBuilder("SAVE_DATE<>")).append(lastSaveDate).toString(), null );
                cityItems.clear();
                // Shares are removed per city name before the cityNames list is cleared below. Clearing
                // first would leave nothing to iterate.
                Iterator iter = cityDataManager.getCityNames().iterator();
                while( iter.hasNext() ) {
                    String name = (String)iter.next();
                    WeatherDao.removeSharesByArea(this, name);
                }
                // After the wipe, the grid holds only the add tile.
                CityWeather cityWeather = new CityWeather();
                cityWeather.setBackgroundRes( addBgRes );
                cityItems.add( cityWeather );
                cityDataManager.getCityNames().clear();
                cityDataManager.getRankList().clear();
                cityDataManager.getForecastMap().clear();
                cityDataManager.getPublishTimeMap().clear();
                cityDataManager.getUpdateTimeMap().clear();
                cityDataManager.getPublishFlagMap().clear();
                cityDataManager.getLoadedDays().clear();
                // Resetting the refresh index to 0 with an empty list makes onStop store "nocity",
                // because the city list is empty.
                cityDataManager.setRefreshIndex( 0 );
                if( editMode ) {
                    editMode = false;
                }
                currentCity = "";
                gridAdapter.notifyDataSetChanged();
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause( this );
        // Resets the static pendingUpdate flag, as onCreate also does.
        pendingUpdate = true;
        // Ranks are written only when names and ids are both non-empty and of equal size, since
        // they are stored as matching pairs.
        if( cityNames != null && cityIds != null && cityNames.size() > 0 && cityNames.size() == cityIds.size() )
        {
            WeatherDao.updateCityRanks( this, cityNames, cityIds );
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume( this );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        DataManager manager = DataManager.getInstance();
        // Stores "nocity" when there are no cities or the refresh index is -1; otherwise it stores
        // the name at the refresh index. It then broadcasts the exit action.
        if( manager.getCityNames() == null || manager.getCityNames().size() <= 0 || manager.getRefreshIndex() == -1 )
        {
            getSharedPreferences( "CityName", MODE_PRIVATE ).edit().putString( "city", "nocity" ).commit();
        } else
        {
            String cityName = manager.getCityNames().get( manager.getRefreshIndex() );
            getSharedPreferences( "CityName", MODE_PRIVATE ).edit().putString( "city", cityName ).commit();
        }
        sendBroadcast( new Intent("com.mivaro.exit.broadcast") );
    }

}
