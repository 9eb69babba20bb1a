/*
 * Shows the chapter picker: three fixed rows (all chapters, a heading, favourites) followed by
 * chapter rows, and passes the choice on to SelectCards2. onCreate builds the content array from
 * the database chapters, adding volume headings in multi-volume mode or a reset row otherwise. The
 * inner adapter maps each position to one of four row layouts. A tap starts SelectCards2 inside
 * the parent TabGroupActivitiy's group with the chosen chapter and volume or the favourites flag
 * as extras, and the reset row opens a confirmation dialog that calls resetFlashCards.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SelectCards1 extends Activity {

    private static final String TAG = "SelectCards1";
    public MyAdapter adapter;
    private ListView listView;
    /**
     * Slots 0 to 2 are null; those rows are drawn and clicked by position alone and never read
     * their entry.
     */
    public  Chapter[] content;
    private Activity activity;
    private GlossarApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cards1);

        app = (GlossarApp) getApplication();

        activity = this;

        Chapter[] chapters = app.dbHelper.getChapters(true,false);

        if (app.prefs.getBoolean("IsMutliVolume", false))
        {
            // The three nulls reserve the fixed rows and a Chapter(1, true) heading always comes
            // next; each change of volume in the chapter order adds another heading, so volumes 1,
            // 1, 2 give null, null, null, H1, c, c, H2, c, and chapters must arrive grouped by
            // volume to get one heading each.
            List<Chapter> rows = new ArrayList<Chapter>();
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(new Chapter(1,true));

            int volume = 1;
            for (Chapter chapter : chapters) {
                if (volume != chapter.volume) {
                    volume = chapter.volume;
                    rows.add(new Chapter(volume,true));
                }
                rows.add(chapter);
            }
            content =  rows.toArray(new Chapter[0]);



        }
        else {

            // With a single chapter nothing is copied, so the list holds only the three fixed rows
            // and the reset row; otherwise n chapters fill slots 3 to n+2 and the reset row takes
            // slot n+3.
            if (chapters.length == 1) {
                content = new Chapter[chapters.length + 3];
            } else {
                content = new Chapter[chapters.length + 4];
                System.arraycopy(chapters, 0, content, 3, chapters.length);
            }

            // Button mit Reset
            Chapter resetButton = new Chapter();
            resetButton.isDeleteButton = true;
            // The reset row is always the last slot, and only the single-volume branch adds it.
            content[content.length - 1] = resetButton;


        }


        adapter = new MyAdapter(this,
                R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.ChapterListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static final String TAG = "OnItemClickListener";
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Alle karten

                if ( position == 1) {
                    // Titel
                    return;
                }

                // Position 0 sends no extras, which SelectCards2 reads as chapter 0, all chapters.
                Intent intent = new Intent(view.getContext(), SelectCards2.class);


                if (position > 2) {
                   // Volume headings are ignored; chapter rows pass both chapter and volume
                   // because SelectCards2 looks the chapter up by the pair.
                   Chapter conf = adapter.getChapterAtPosition(position);
                   if (conf.isVolumeTitle) {
                       return;
                   } else {
                       intent.putExtra("chapter", conf.chapter)
                               .putExtra("volume", conf.volume);
                   }
                }
                else if (position == 2) {
                    intent
                            .putExtra("select_is_favorite", true);
                }


                // This activity must run inside a TabGroupActivitiy; the next screen is started in
                // its group's LocalActivityManager under the id show_city2, and its decor view
                // replaces the shown view.
                View decorView = ((TabGroupActivitiy)getParent())
                        .group
                        .getLocalActivityManager()
                        .startActivity("show_city2", intent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                ((TabGroupActivitiy)getParent()).group.replaceView(decorView);

            }
        });
    }

    /**
     * getItemViewType lets ListView recycle a row only into a position needing the same layout, so
     * getView inflates only when no recycled row is passed in.
     */
    private class MyAdapter extends ArrayAdapter<Chapter> {

        Context context;
        Chapter [ ] data = null;

        public MyAdapter(Context context, int layoutResourceId, Chapter[] data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.data = data;

        }

        public Chapter getChapterAtPosition(int pos) {
            return this.data[pos];
        }

        @Override
        public int getViewTypeCount() {
            // number of distinct possible layouts
            return 4;
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is the all-chapters row and 1 the heading; 2 and the chapter rows use the
            // chapter layout, volume headings share the heading layout, and the reset row gets its
            // own.
            switch (position) {
                case 0 : return 0;
                case 1 : return 1;
                default: break;
            }

            // Title
            if (position > 2) {
                // Only positions above 2 reach this read, since the first three slots are null.
                Chapter conf = this.data[position];
                if (conf.isVolumeTitle) {
                    return 1;
                }

                // Aktionskarten
                if (conf.isDeleteButton) {
                    return 3;
                }
            }

            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if(row == null)
            {
                int type = getItemViewType(position);

                switch (type) {
                    case 0 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_row_all_chapters,parent,false);
                    break;
                    case 1 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_row_subtitle,parent,false);
                        break;
                    case 2 :  row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_row,parent,false);
                        break;
                    case 3 : row = ((Activity)context).getLayoutInflater().inflate(R.layout.chapter_delete,parent,false);
                        break;

                }


            }

             // Position 0's layout is shown as inflated, with no text set.
             if (position > 0 ) {
                 if (position == 1) {
                     TextView textView = (TextView) row.findViewById(R.id.subTitle);
                     textView.setText(getResources().getString(R.string.learn_only_certain_chapter));
                 } else if (position == 2) {
                     TextView textView = (TextView) row.findViewById(R.id.chapter);
                     textView.setText("Favoriten");
                     TextView textView2 = (TextView) row.findViewById(R.id.chapterTitle);
                     textView2.setText("");
                 } else {
                     Chapter conf = this.data[position];

                     if (conf.isVolumeTitle) {
                         TextView textView = (TextView) row.findViewById(R.id.subTitle);
                         textView.setText(conf.title);
                     } else if (conf.isDeleteButton) {
                        TextView textView = (TextView) row.findViewById(R.id.text);
                        textView.setText("Alle Karten zurücksetzen");
                        // The reset row takes its own clicks, and the dialog is built on the
                        // parent activity that hosts this screen.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.getParent());
                                alertDialogBuilder.setMessage("Alle Lernkarten zurücksetzen");
                                alertDialogBuilder
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The chapter argument is null here, unlike
                                                        // SelectCards2, which passes its selected chapter.
                                                        app.dbHelper.resetFlashCards(null);
                                                        Toast.makeText(getApplicationContext(),"Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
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
                         // In multi-volume mode the label uses the chapter number, otherwise the
                         // chapter's shortTitle; the second line shows conf.title either way.
                         if (app.prefs.getBoolean("IsMutliVolume",false)) {
                             TextView textView = (TextView) row.findViewById(R.id.chapter);
                             textView.setText("Kapitel " + conf.chapter);
                         }else {
                             TextView textView = (TextView) row.findViewById(R.id.chapter);
                             textView.setText("Kapitel " + conf.shortTitle);
                         }

                         TextView textView2 = (TextView) row.findViewById(R.id.chapterTitle);
                         textView2.setText(conf.title);
                     }

                 }
            }


            return row;
        }

    }
}
