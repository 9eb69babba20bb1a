/*
 * Application singleton that holds the state shared by the activities: the default
 * SharedPreferences, one DbHelper and an in-app billing helper. onCreate builds all three and
 * starts the billing setup asynchronously. When setup ends, refreshInApp runs whether or not it
 * succeeded and asynchronously queries the purchase inventory for the single test SKU, storing the
 * result in inventory on success. readConfig loads optional settings from an asset properties file
 * into props, and onTerminate closes the database and disposes the billing helper.
 */
package com.fenritec.vwl;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenritec.vwl.IaUtil.IabHelper;
import com.fenritec.vwl.IaUtil.IabResult;
import com.fenritec.vwl.IaUtil.Inventory;
import com.fenritec.vwl.IaUtil.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GlossarApp extends Application {

    // intent extras
    public static final String INTENT_CHAPTER = "chapter";
    public static final String INTENT_VOLUME = "volume";
    public static final String INTENT_IS_FAVORITE = "select_is_favorite";
    public static final String INTENT_IS_ENDRESULT = "INTENT_IS_ENDRESULT";
    public static final String INTENT_REASON_FOR_NEW_STAR = "INTENT_REASON_FOR_NEW_STAR";
    public static final String IS_FAVORITE = "isFavorite";
    public static final String IS_FLASHCARDS = "IS_FLASHCARDS";
    public static final String DB_IS_UPDATED_ACTION = "com.fenritec.GlossarApp.dbupdated";

    public static final String PREFS_ISFAVORITEN = "PREFS_ISFAVORITEN";
    public static final String PREFS_ISALPHABETICAL = "isAlphabetical";
    public static final String PREFS_MULTIVOLUME = "IsMutliVolume";
    /**
     * The same key is read under its literal name in FlashCard to build the select-cards button
     * label, with SELECT_CARDS_STANDARD_TEXT as the fallback.
     */
    public static final String PREFS_SELECT_CARDS_TEXT = "selectCardsText";
    public static final String PREFS_SELECT_ONLY_KNOW_TIMES = "onlyKnownTimes";
    public static final String PREFS_SELECT_ONLY_CHAPTER = "onlyChapter";
    public static final String PREFS_SELECT_ONLY_VOLUME = "onlyVolume";
    public static final String PREFS_SELECT_ONLY_FAVORITES = "onlyFavorites";
    public static final String PREFS_SELECT_LEARNING_SYSTEM = "learningSystem";
    public static final String PREFS_SELECT_UPDATE = "update";

    public static final String SELECT_CARDS_STANDARD_TEXT = "Alle Kapitel (Lernsystem)";

    private static final String TAG = "GlossarApp";
    public Properties props;
    /**
     * Package-private, so activities in this package use this single instance through
     * getApplication() for all queries.
     */
    DbHelper dbHelper;
    SharedPreferences prefs;

    public String SKU_TESTS;

    public IabHelper mHelper;
    public Inventory inventory;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Read before billing setup starts, because refreshInApp uses it as the only SKU it
        // queries.
        SKU_TESTS = getResources().getString(R.string.sku_tests);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dbHelper = new DbHelper(getApplicationContext());
        mHelper = new IabHelper(this,null);

        // Start setup of billing. This is asynchronous and a listener
        // will be called once the setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
                Log.d(TAG, "Hooray, IAB is fully set up!   " + result);
                // Called on success and on failure alike. A failed setup only adds a log line
                // before the inventory query is tried.
                refreshInApp();
            }
        });
        
    }

    public void doUAStuff() {
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        dbHelper.close();
        if (mHelper!=null) mHelper.dispose();
        // Setting the field to null lets other code tell that the helper has been disposed.
        mHelper=null;
    }

    /**
     * props is assigned only after the asset opens. If opening fails, the error is logged and
     * props keeps its earlier value, which is null if no earlier load succeeded.
     */
    public void readConfig(){
        AssetManager assetManager =getResources().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open("glossar.properties");
            props=new Properties();
            props.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG,"Failed to open glossar.properties file");
            e.printStackTrace();
        }
    }   


    public void refreshInApp() {
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener =new IabHelper.QueryInventoryFinishedListener(){
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isFailure()) {
        // handle error here
            Log.d(TAG,"QueryInventoryFinishedListener: "+result);
        }
        else {
            // inventory is set only by a successful query; after a failure it keeps the previous
            // result, which may be null.
            inventory=inv;
            Log.d(TAG,"QueryInventoryFinishedListener: "+ inventory);
            Log.d(TAG,"QueryInventoryFinishedListener hasPurchase: "+ inventory.hasPurchase(SKU_TESTS));
            Log.d(TAG,"QueryInventoryFinishedListener: "+  inventory.getSkuDetails(SKU_TESTS)  );
            
            // getSkuDetails returns null when the store did not return details for the SKU, so the
            // price is read only after this check.
            if (inventory.getSkuDetails(SKU_TESTS) != null) {
                String price=inventory.getSkuDetails(SKU_TESTS).getPrice();
                Log.d(TAG,"QueryInventoryFinishedListener: "+ price);
            }
            
              if (inventory.hasPurchase(SKU_TESTS)){
                    new IabHelper.OnConsumeFinishedListener() {
                        
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if (result .isSuccess()){
                                Log.d(TAG,"consume Success");
                            } else {
                                Log.d(TAG,"consume error: "+  result  );
                            }
                            
                        }
                    };
              }
            }
        }
        };
            // Only SKU_TESTS is queried. Passing true asks for SKU details along with the
            // purchases, which the price lookup above depends on.
            List<String> skuList= new ArrayList<String>();
            skuList.add(SKU_TESTS);
        try {
            mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
