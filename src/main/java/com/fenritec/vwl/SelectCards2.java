/*
 * Shows the card groups for one chapter, for all chapters or for the favourites, and stores the
 * picked filter in shared preferences before calling the parent group's gotoFirst. The intent
 * extras from SelectCards1 pick the chapter, volume and favourites flag, and doAdapter loads the
 * matching Chapter and card groups into content, from which the adapter binds rows. While binding,
 * getView records each row's label in textList and its success count in successList, and the click
 * handler reads them back by position. The reset row resets the cards, reruns doAdapter and points
 * the adapter at the new array.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectCards2 extends Activity {

    private static final String TAG = "SelectCards2";
    public MyAdapter adapter;
    private ListView listView;
    /**
     * Card groups sit in slots 3 onward; slots 0 to 2 and the last slot are null and drawn by
     * position alone.
     */
    public CardGroups[] content;
    private int chapter;
    private int volume;
    private Chapter chapterObject;
    private Activity activity;
    /**
     * textList and successList are indexed by list position and filled in getView as rows are
     * bound; onItemClick reads them back, so a row's entries exist once it has been shown.
     */
    private String[] textList;
    private int[] successList;
    private Boolean isFavorite;
    private GlossarApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cards2);

        app = (GlossarApp) getApplication();

        activity = this;

        // Missing extras default to chapter 0, which means all chapters, and to no favourites
        // filter.
        chapter = getIntent().getIntExtra("chapter",0);
        volume = getIntent().getIntExtra("volume",0);
        isFavorite = getIntent().getBooleanExtra("select_is_favorite",false);

        doAdapter();

        adapter = new MyAdapter(this,
                R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.ChapterListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static final String TAG = "OnItemClickListener";
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Positions 0 and 2 are headers, and the row before the reset row is blank. The
                // reset row handles its own clicks.
                if (position == 0 || position == 2 || position == content.length - 2)
                    return;

                String selectText;
                Boolean learningSystem = false;
                int onlyChapter = 0;
                int onlyVolume = 0;

                // In multi-volume mode the label names volume and chapter number, otherwise
                // shortTitle; chapter 0 keeps both filters at 0, and the favourites flag overrides
                // the label.
                if (chapter == 0) {
                    selectText = "Alle Kapitel";
                } else {
                    if (app.prefs.getBoolean("IsMutliVolume",false) ) {
                        selectText =  "Band " + chapterObject.volume + " Kapitel " + chapterObject.chapter;
                    } else
                        selectText = "Kapitel " + chapterObject.shortTitle ;
                    onlyChapter = chapterObject.chapter;
                    onlyVolume = chapterObject.volume;
                }

                if (isFavorite) {
                    selectText = "Favoriten";
                }

                if (position == 1) learningSystem = true;

                // selectCardsText is first cleared in its own commit; the label, with the row's
                // text in parentheses, is then stored together with the chapter, volume,
                // known-times, favourites and learning-system filters in one commit.
                app.prefs.edit().putString("selectCardsText", "").commit();
                app.prefs.edit().putString("selectCardsText", selectText + " (" + textList[position] + ")")
                        .putInt("onlyChapter", onlyChapter)
                        .putInt("onlyVolume", onlyVolume)
                        .putInt("onlyKnownTimes", successList[position])
                        .putBoolean("onlyFavorites",isFavorite)
                        .putBoolean("learningSystem", learningSystem)
                        .commit();

                ((TabGroupActivitiy)getParent())
                        .group
                        .gotoFirst();

            }
        });
    }

    private void doAdapter() {


        // The loop keeps the last chapter matching both chapter and volume; with chapter 0 the
        // match is not used to pick groups, and chapterObject can stay null.
        Chapter[] chapters = app.dbHelper.getChapters();

        for (Chapter conf : chapters) {
            if (conf.chapter == chapter && conf.volume == volume) {
                chapterObject = conf;
            }
        }

        CardGroups[] groups;
        if (chapter == 0) {
            groups = app.dbHelper.getCardGroups(0,0, isFavorite);
        } else {
            // For a real chapter, chapterObject must have been found, as its chapter and volume
            // are read here.
            groups = app.dbHelper.getCardGroups(chapterObject.chapter,chapterObject.volume, isFavorite);
        }

        // Four extra slots: g groups fill slots 3 to g+2, leaving 0 to 2 and g+3 null; e.g. 5
        // groups give 9 rows, with row 7 blank and row 8 the reset row.
        content = new CardGroups[groups.length + 4];
        System.arraycopy(groups, 0, content, 3, groups.length);

        textList = new String[content.length];
        successList = new int[content.length];

        Log.d(TAG, "doAdapter: " + content.length);

    }

    private class MyAdapter extends ArrayAdapter<CardGroups> {

        Context context;
        CardGroups [ ] data = null;

        public MyAdapter(Context context, int layoutResourceId, CardGroups[] data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.data = data;

        }

        @Override
        public int getViewTypeCount() {
            // number of distinct possible layouts
            return 4;
        }

        @Override
        public int getItemViewType(int position) {

            // Rows 0 and 2 share the heading layout, row 1 the chapter layout, the last row the
            // reset layout, and all others, including the all-cards and blank rows, the selection
            // layout.
            switch (position) {
                case 0 : return 0;
                case 1 : return 1;
                case 2 : return 0;
                default: break;
            }

            // Löschbutton
            if (position == data.length-1) {
                return 3;
            }

            return 2;
        }

        /**
         * Counts from data rather than the array given to the superclass, so the count follows
         * when the reset handler points data at a rebuilt content array.
         */
        @Override
        public int getCount() {
            Log.d(TAG, "getCount: " + data.length);
            return data.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView: " + position);
            View row = convertView;

            if(row == null)
            {
                int type = getItemViewType(position);

                switch (type) {
                    case 0 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_row_subtitle,parent,false);
                        break;
                    case 1 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_row,parent,false);
                        break;
                    case 2 :  row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_selection, parent, false);
                        break;
                    case 3 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_delete,parent,false);
                        break;

                }

            }
            // Reset to -1 on each bind; only success-group rows overwrite it, so the
            // learning-system and all-cards rows pass -1 as onlyKnownTimes.
            successList[position] = -1;
            switch (position) {
                case 0: {
                    String selectText;

                    if (chapter == 0) {
                        selectText = "Alle Kapitel";
                    } else {
                        // The heading uses shortTitle even in multi-volume mode, unlike the label
                        // stored on click.
                        selectText = "Kapitel " + chapterObject.shortTitle;

                    }


                    if (isFavorite) {
                        selectText = "Favoriten";
                    }

                    textList[position] = selectText;

                    TextView subTitle = (TextView) row.findViewById(R.id.subTitle);
                    subTitle.setText(selectText);
                    break;
                }

                case 1: {
                    textList[position] = "Nach Lernsystem Lernen";
                    TextView textView = (TextView) row.findViewById(R.id.chapter);
                    textView.setText("Nach Lernsystem Lernen");
                    TextView textView2 = (TextView) row.findViewById(R.id.chapterTitle);
                    // data[3] is the first group from getCardGroups and only supplies
                    // allCardsCount; the list needs at least two groups, since row 3 reads
                    // data[4].
                    textView2.setText("Karten jetzt zu repetieren: " + data[3].allCardsCount);
                    break;
                }

                case 2: {
                    TextView subTitle = (TextView) row.findViewById(R.id.subTitle);
                    subTitle.setText("Karten selber auswählen");
                    break;
                }
                case 3 : {

                    String selectText = "Alle Karten";

                    textList[position] = selectText;

                    TextView textView = (TextView) row.findViewById(R.id.title);
                    textView.setText(selectText);
                    TextView textView2 = (TextView) row.findViewById(R.id.count);
                    // The all-cards count comes from data[4], the second group.
                    textView2.setText("" + data[4].count);
                    break;
                }

                default:

                    // Row p shows group data[p+1], one slot ahead, so rows 4 to length-3 cover
                    // data[5] up to the last group, data[length-2]; with 9 rows, rows 4, 5 and 6
                    // show data[5], data[6] and data[7].
                    if (position <  data.length-2) {

                        String sTitle;
                        // A success of 0 gets its own label; otherwise the count is shown, and
                        // that count becomes this row's onlyKnownTimes filter.
                        if (data[position + 1].success == 0) {
                            sTitle = "Noch nie gewusst";
                        } else {
                            sTitle = data[position + 1].success + "-mal gewusst";
                        }
                        textList[position]  = sTitle;

                        successList[position]  = data[position + 1].success;

                        TextView textView = (TextView) row.findViewById(R.id.title);
                        textView.setText(sTitle);
                        TextView textView2 = (TextView) row.findViewById(R.id.count);
                        textView2.setText("" + data[position + 1].count);
                    }
                    else
                    {
                        if (position == data.length - 1 ) {

                            // Button
                            TextView textview = (TextView) row.findViewById(R.id.text);
                            textview.setText("Karten zurücksetzen");
                            // The confirmation dialog is built on the parent activity that hosts
                            // this screen.
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.getParent());
                                    alertDialogBuilder.setMessage("Lernkarten zurücksetzen");
                                    alertDialogBuilder
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // After the chosen chapter's cards are reset,
                                                            // doAdapter rebuilds content and both lists, data is
                                                            // pointed at the new array and the list redraws;
                                                            // since getCount follows data, a changed number of
                                                            // groups is shown.
                                                            app.dbHelper.resetFlashCards(chapterObject);
                                                            Toast.makeText(getApplicationContext(),"Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
                                                            doAdapter();
                                                            data = content;
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    })
                                            .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                }
                            });
                        } else {
                            // Both texts are cleared because this row shares the selection layout
                            // and may be a recycled group row still showing a label and count.
                            TextView textView = (TextView) row.findViewById(R.id.title);
                            textView.setText("");
                            TextView textView2 = (TextView) row.findViewById(R.id.count);
                            textView2.setText("");
                        }
                    }
                    break;
            }

            return row;
        }


    }
}
