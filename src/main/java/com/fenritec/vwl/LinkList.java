/*
 * Shows a list of web links read from the ar_data.csv asset, grouped under chapter headings, and
 * opens a row's URL in a browser when the row is tapped. onCreate parses the semicolon-separated
 * file and inserts a heading item whenever the chapter column changes. It also records in
 * chapterToPosition where each chapter's links start. A local broadcast with action inAPP carries
 * a chapter name in its inAPP extra and scrolls the list to that chapter. Its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class LinkList extends Activity {

    private MyAdapter adapter;

    public ListView listView;

    /**
     * Maps a chapter name to the list index just after its heading; filled in onCreate and read by
     * the broadcast receiver.
     */
    private HashMap<String,Integer> chapterToPosition = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_list);

        ArrayList<LinkListItem> content = new ArrayList<LinkListItem>();
        try {
            InputStream ais = getAssets().open("ar_data.csv");
            InputStreamReader reader = new InputStreamReader(ais);
            CSVReader csvreader = new CSVReader(reader, ';');

            String[] nextLine;
            String lastChapter = null;
            // The first CSV line is read and discarded as a header row.
            csvreader.readNext();

            while ((nextLine = csvreader.readNext()) != null) {
                // Each kept row needs at least seven columns: 0 must be non-empty, 2 is the URL, 4
                // the chapter and 6 the comment; rows whose URL column begins with inAPP are
                // skipped.
                if (nextLine[0].length()<1)
                    continue;
                if (nextLine[2].startsWith("inAPP"))
                    continue;

                //either it is the first, or it has another chapter as previous
                if (lastChapter == null || !lastChapter.equals(nextLine[4])) {
                    Log.d("ContentValues", "MMMHHHHH");
                    lastChapter = nextLine[4];
                    LinkListItem item = new LinkListItem(nextLine);
                    item.setTitle();
                    content.add(item);
                    // content.size() is read after the heading is added, so it is the index of the
                    // chapter's first link row; for the first chapter the heading sits at 0 and 1
                    // is stored.
                    chapterToPosition.put(item.chapter, content.size());
                }
                // Every kept row becomes a link item, including the row that opened a new chapter.
                LinkListItem item = new LinkListItem(nextLine);
                content.add(item);
            }
            csvreader.close();
        }
        catch (IOException ex) {
            // On a read error the list keeps whatever rows were parsed before it, possibly none.
            ex.printStackTrace();
        }


        adapter = new MyAdapter(this, R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Heading items are built from the row that opened their chapter, so tapping a
                // heading opens that row's URL too.
                LinkListItem item = (LinkListItem) adapterView.getItemAtPosition(position);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                startActivity(i);
            }
        });

        // register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("inAPP"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ContentValues", "onReceive: HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            // Get extra data included in the Intent
            String message = intent.getStringExtra("inAPP");
            Log.d("ContentValues", "onReceive: "+message);
            // An unknown chapter name leaves the list where it is and logs the whole map.
            Integer chapterToGo = chapterToPosition .get(message);
            if (chapterToGo != null) {
                // Scrolls so the chapter's first link ends up 100 pixels below the top edge of the
                // list.
                listView.smoothScrollToPositionFromTop(chapterToGo, 100);
            } else {
                Log.e("ContentValues", "No chapter "+message+" in chapterToGo "+chapterToGo);
                Log.e("ContentValues", "onReceive: "+chapterToPosition.toString());
            }
        }
    };

    /**
     * One parsed CSV row; title is set only on heading items through setTitle, and whether it is
     * set is how the adapter tells headings from links.
     */
    private class LinkListItem {
        public String title;
        public int type;
        public String url;
        public String comment;
        public String chapter;
        public LinkListItem(String[] nextLine) {
            this.url = nextLine[2];
            if (!url.toLowerCase().startsWith("http")) {
                this.url = "http://"+url;
            }
            this.chapter = nextLine[4];
            this.comment = nextLine[6];
        }
        public String setTitle() {
            this.title = "Kapitel: "+chapter;
            return this.title;
        }
    }

    public void gotoChapter(String chapter) {
        Log.d("ContentValues", "gotoChapter: "+chapter);
    }

    private class MyAdapter extends ArrayAdapter<LinkListItem> {

        private Context context;
        private ArrayList<LinkListItem> content;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<LinkListItem> content) {
            super(context, textViewResourceId, content);
            this.context = context;
            this.content = content;
        }

        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Headings are type 0; any other row is type 1 when its comment is non-null.
         */
        public int getItemViewType(int pos) {
            if (content.get(pos).title != null) {
                return 0;
            } else if (content.get(pos).comment != null) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                int layoutId = 0;
                switch (getItemViewType(position)) {
                    case 0:
                        layoutId = R.layout.chapter_row_subtitle_thin;
                        break;
                    case 1:
                        layoutId = R.layout.help_row_text;
                        break;
                    case 2:
                        layoutId = R.layout.help_row_button;
                        break;
                }

                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                view = layoutInflater.inflate(layoutId, parent, false);
            }

            // Link rows show only the comment column; the URL itself is never displayed.
            if (content.get(position).title != null) {
                TextView title = (TextView) view.findViewById(R.id.subTitle);
                title.setText(content.get(position).title);
            } else if  (content.get(position).comment != null) {
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(content.get(position).comment);
            }

            return view;
        }
    }

}
