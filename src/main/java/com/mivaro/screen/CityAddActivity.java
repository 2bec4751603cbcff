/*
 * Lets the user add a city, either by picking a hot city from a grid or by searching a list, or
 * bind a city to the device location. onCreate loads all known city names and the saved ones from
 * DataManager before initViews builds the adapters, because the list adapter is constructed from
 * them. setResultCity writes the choice to the city content provider and finishes with RESULT_OK
 * and the extras "addcity" and "autocity". The first back press leaves search mode, and only a
 * second one closes the screen.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.function.CityListAdapter;
import com.mivaro.weather.function.LocationController;

import java.util.List;

public class CityAddActivity extends Activity {

    // the location this city.
    String locationCity;

    // hot city string array.
    String[] hotCities;

    LocationController searchHelper = null;

    ProgressDialog progressDialog = null;

    protected boolean searching = false;

    /**
     * True while the search list covers the hot-city grid; the back key uses it to choose between
     * leaving search and leaving the screen.
     */
    boolean inSearchMode = false;

    public boolean searchPending = false;

    LinearLayout addCityLayout;

    private Button backButton;

    private ImageButton locationButton;

    GridView hotCityGrid;

    TextView hotCityLabel;

    boolean showHotCities = true;

    Handler handler = new CityAddHandler(this);

    // the android.widget.ListView used to show content.
    ListView resultList;

    private AutoCompleteTextView searchInput;

    CityListAdapter resultAdapter;

    private List allCities;

    private List savedCities;

    private void initViews() {
        addCityLayout = (LinearLayout) findViewById(R.id.addcity);
        hotCityGrid = (GridView) findViewById(R.id.city_nm);
        locationButton = (ImageButton) findViewById(R.id.auto_loaction);
        backButton = (Button) findViewById(R.id.back);
        hotCityLabel = (TextView) findViewById(R.id.hotcity);
        resultList = (ListView) findViewById(R.id.listView1);

        locationButton.setOnClickListener(new CityAddClickListener(this));
        backButton.setOnClickListener(new CityAddClickListener(this));

        hotCities = getResources().getStringArray(R.array.hotcity);
        CityNameAdapter hotCityAdapter = new CityNameAdapter(this);
        hotCityGrid.setAdapter(hotCityAdapter);
        hotCityGrid.setOnItemClickListener(new CityAddSearchItemListener(this));

        // The weather source picks the adapter. Sources 0 and 2 get all city names plus the saved
        // ones and start filtered with "!"; source 1 gets only the saved ones and starts filtered
        // with " ". Any other source leaves resultAdapter null.
        if ((DataManager.weatherSourceId == 0) || (DataManager.weatherSourceId == 2)) {
            resultAdapter = new CityListAdapter(this, allCities, savedCities);
            resultAdapter.getFilter().filter("!");
        } else if (DataManager.weatherSourceId == 1) {
            resultAdapter = new CityListAdapter(this, savedCities);
            resultAdapter.getFilter().filter(" ");
        }

        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new CityAddItemClickListener(this));
    }

    /*
     * Returns the selected-city icon when the city is already saved
     * (or, for the location entry, when a city is bound to the location); -1 otherwise.
     */
    final int getCityIconRes(String cityString) {
        // When no city is saved, every entry, including the location one, gets -1 without a query.
        if (savedCities != null && savedCities.size() > 0) {
            if (cityString.equals(locationCity)) {
                // For the location entry the saved list is not consulted: any row whose LOCATION
                // matches the location label counts, and the cursor is closed on every path.
                Cursor cursor = getApplicationContext().getContentResolver().query(CityTable.cityUri, null, "LOCATION like ?",
                        new String[] { locationCity }, null);
                int returnInt = -1;
                if (cursor != null && cursor.moveToFirst()) {
                    returnInt = R.drawable.selected_city;
                }
                if (null != cursor) {
                    cursor.close();
                }
                return returnInt;
            } else {
                for (int i = 0; i < savedCities.size(); i++) {
                    if (cityString.equals(savedCities.get(i))) {
                        return R.drawable.selected_city;
                    }
                }
            }
        }
        return -1;
    }

    final String getCityName(String cityNumberString) {
        // Returns the second dash-separated part, e.g. "a-b" gives "b" and "a-b-c" also gives "b";
        // input without "-" throws ArrayIndexOutOfBoundsException.
        return cityNumberString.split("-")[1];
    }

    /**
     * Saves the choice and returns it to the caller. autocity is -1 for a plain add, 1 when a new
     * city is saved as the location, and 2 when an already saved city takes over the location.
     */
    protected void setResultCity(String cityString, boolean isLocation) {
        Bundle cityBundle = new Bundle();
        if (isLocation) {
            Cursor c1 = getApplicationContext().getContentResolver().query(CityTable.cityUri, null, "LOCATION = ?",
                    new String[] { locationCity }, null);
            boolean exist = false;
            if (c1 != null && c1.moveToFirst()) {
                exist = true;
            }
            if (exist) {
                // The city that holds the location is read before the cursor closes and then has
                // its LOCATION cleared, so the row tagged earlier loses the tag before the new
                // city receives it.
                String tempCity = c1.getString(c1.getColumnIndex("CITYS"));
                ContentValues values = new ContentValues();
                values.putNull("LOCATION");
                getContentResolver().update(CityTable.cityUri, values, "CITYS = ?", new String[] { tempCity });
            }
            if (c1 != null) {
                c1.close();
            }

            Cursor c2 = getApplicationContext().getContentResolver().query(CityTable.cityUri, null,
                    "CITYS = ?", new String[] { cityString }, null);
            boolean cityExist = false;
            if (c2 != null && c2.moveToFirst()) {
                cityExist = true;
            }
            if (c2 != null) {
                c2.close();
            }
            if (cityExist) {
                ContentValues values2 = new ContentValues();
                values2.put("LOCATION", locationCity);
                getContentResolver().update(CityTable.cityUri, values2, "CITYS = ?", new String[] { cityString });
                // save the locationString to the database.
                cityBundle.putString("addcity", cityString);
                // The toast appears only in this branch, where no new row is inserted.
                cityBundle.putInt("autocity", 2);
                Toast.makeText(getApplicationContext(), getString(R.string.locationcity), Toast.LENGTH_SHORT).show();
            } else {
                WeatherDao.saveCityLocation(getApplicationContext(), cityString, locationCity);
                cityBundle.putString("addcity", cityString);
                cityBundle.putInt("autocity", 1);
            }
        } else {
            WeatherDao.insertCity(getApplicationContext(), cityString);
            cityBundle.putString("addcity", cityString);
            cityBundle.putInt("autocity", -1);
        }
        Intent intent = new Intent();
        intent.putExtras(cityBundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_city_layout);

        locationCity = getString(R.string.location);
        searchInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        searchInput.addTextChangedListener(new CitySearchWatcher(this));
        DataManager manager = DataManager.getInstance();
        allCities = manager.getAllCityNames();
        savedCities = manager.getCityNames();

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back is always consumed here. In search mode it restores the hot-city grid and clears
        // the input; otherwise it returns RESULT_OK with no extras and closes with a slide-out-top
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inSearchMode) {
                inSearchMode = false;
                hotCityLabel.setVisibility(View.VISIBLE);
                hotCityGrid.setVisibility(View.VISIBLE);
                addCityLayout.setBackgroundResource(0);
                resultList.setVisibility(View.INVISIBLE);
                searchInput.setText("");
            } else {
                Intent localIntent = new Intent();
                setResult(Activity.RESULT_OK, localIntent);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
            }
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed here so that a progress dialog from a search does not outlive the visible
        // screen; searchPending is reset as well.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        searchPending = false;
    }
}
