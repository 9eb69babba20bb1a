/*
 * Builds a help screen as one ListView of headings, paragraphs and buttons. onCreate assembles an
 * ordered list of HelpItem objects, each filled through exactly one of setTitle, setText or
 * setButton. Which sections appear depends on string resources and on whether a persons.mp3 asset
 * exists. MyAdapter picks one of three row layouts for each item by checking which field is set.
 * It wires button rows to start store, recommendation-mail or feedback-mail intents.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Help extends Activity {
    private static final String TAG = "BegriffeActivity";       // Log tag
    private GlossarApp app; // the application

    private MyAdapter adapter;

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        app = (GlossarApp) getApplication();

        // The order of additions is the on-screen order, and each heading item is followed by its
        // paragraph items, so a section must be moved as a whole.
        ArrayList<HelpItem> content = new ArrayList<HelpItem>();
        // The AR section appears only when the helpAR string is non-empty, so a build without that
        // text gets no empty heading.
        if (this.getResources().getString(R.string.helpAR).length()>0) {
            content.add(new HelpItem().setTitle("AR"));
            content.add(new HelpItem().setText(this.getResources().getString(R.string.helpAR)));
        }

        content.add(new HelpItem().setTitle("Begriffe"));
        content.add(new HelpItem().setText(this.getResources().getString(R.string.help1)));

        // Set when the asset root lists a file named persons.mp3; while it is set, the flashcard
        // section and the tip about learning from favourites are left out.
        Boolean personenLexikon = false;
        try {
            if (Arrays.asList(this.getResources().getAssets().list("")).contains("persons.mp3")) {
                personenLexikon = true;
            }
        } catch(IOException ex) {
        }
        // If listing the assets throws, the flag stays false and the full help with flashcards is
        // shown.
        if (!personenLexikon) {
            content.add(new HelpItem().setTitle("Lernkarten"));
            content.add(new HelpItem().setText("Die Definitionen der Glossarbegriffe können mit Lernkarten gelernt und repetiert werden. Entweder wählen Sie selbst aus, welche Karten Sie lernen möchten, oder Sie repetieren nach dem «Lernsystem». Dieses ist so programmiert, dass Begriffe die Sie nicht wussten nach kürzerer Zeit wieder abgefragt werden. Begriffe, die Sie wussten, bleiben für einige Zeit gesperrt."));
        }
        // The tests and statistics sections are shown only when the sku_tests string is non-empty.
        if (this.getResources().getString(R.string.sku_tests).length()!=0) {
            content.add(new HelpItem().setTitle("Tests"));
            content.add(new HelpItem().setText(this.getResources().getString(R.string.helpTests)));

            content.add(new HelpItem().setTitle("Statistik"));
            content.add(new HelpItem().setText(this.getResources().getString(R.string.helpStatistik)));
        }

        content.add(new HelpItem().setTitle("Tipps"));
        content.add(new HelpItem().setText("Mit einem Klick auf das aktive Tab gelangen Sie jederzeit wieder an den Seitenanfang."));
        content.add(new HelpItem().setText("Drücken Sie bei einer Definition den Stern oben rechts, so fügen Sie diesen Begriff den Favoriten hinzu."));
        if (!personenLexikon) {
            content.add(new HelpItem().setText("Sie können nicht nur nach Kapiteln lernen, sondern auch nach Ihrer selbst erstellten Liste «Favoriten»."));
        }
        content.add(new HelpItem().setText("Einen Begriff aus den Favoriten löschen Sie, indem Sie erneut auf den Stern oben rechts klicken."));
        content.add(new HelpItem().setText("Wenn Sie Querverweisen gefolgt sind, müssen Sie nicht oben links einzeln zurückklicken, sondern gelangen auf die Startseite der Begriffsliste, wenn Sie einmal auf den Tab «Begriffe» klicken."));
        content.add(new HelpItem().setText("Das Plus-Zeichen oben links ermöglicht es Ihnen, die Begriffsliste mit eigenen Einträgen zu ergänzen"));


        content.add(new HelpItem().setTitle("Feedback"));
        // The int given to setButton selects the click action in MyAdapter.getView: 0 opens the
        // store page, 1 a recommendation mail, and any other value the feedback mail.
        content.add(new HelpItem().setButton("App bewerten",0));
        content.add(new HelpItem().setButton("App weiterempfehlen", 1));
        content.add(new HelpItem().setButton("Feedback", 2));



        // chapter_row only reaches the ArrayAdapter constructor; getView inflates its own three
        // layouts for every row.
        adapter = new MyAdapter(this, R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    /**
     * Row model in which only one of title, text or buttonText is meant to be set; each setter
     * returns this, so an item is created and filled in one expression. type matters only for
     * button rows and defaults to 0.
     */
    private class HelpItem {
        public String title;
        public String text;
        public int type;
        public String buttonText;
        public HelpItem() {}
        public HelpItem setTitle(String title) {
            this.title = title;
            return this;
        }
        public HelpItem setText(String text) {
            this.text = text;
            return this;
        }
        public HelpItem setButton(String buttonText, int type) {
            this.buttonText = buttonText;
            this.type = type;
            return this;
        }
    }

    /**
     * Keeps its own reference to the same list given to ArrayAdapter, so the view-type checks read
     * the items directly.
     */
    private class MyAdapter extends ArrayAdapter<HelpItem> {

        private Context context;
        private ArrayList<HelpItem> content;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<HelpItem> content) {
            super(context, textViewResourceId, content);
            this.context = context;
            this.content = content;
        }

        /**
         * Must equal the number of distinct values getItemViewType returns (0, 1, 2); otherwise
         * ListView could hand getView a recycled row with the wrong layout.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Precedence is title, then text, then button; an item with both a title and a text would
         * be treated as a heading.
         */
        public int getItemViewType(int pos) {
            if (content.get(pos).title != null) {
                return 0;
            } else if (content.get(pos).text != null) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // ListView only recycles views within one view type, so a passed-in view already has
            // this position's layout and inflation is needed only when none is given.
            if (view == null) {
                int layoutId = 0;

                switch (getItemViewType(position)) {
                    case 0:
                        layoutId = R.layout.chapter_row_subtitle;
                        break;
                    case 1:
                        layoutId = R.layout.help_row_text;
                        break;
                    case 2:
                        layoutId = R.layout.help_row_button;
                        break;
                }

                // The context passed by onCreate is the Help activity itself, so the cast to
                // Activity holds.
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                view = layoutInflater.inflate(layoutId, parent, false);
            }

            // This uses the same title, text, button precedence as getItemViewType, so the
            // looked-up child id exists in the inflated layout.
            if (content.get(position).title != null) {
                TextView title = (TextView) view.findViewById(R.id.subTitle);
                title.setText(content.get(position).title);
            } else if (content.get(position).text != null) {
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(content.get(position).text);
            } else {
                Button button = (Button) view.findViewById(R.id.button);
                button.setText(content.get(position).buttonText);
                // A new listener is set each time a button row is bound, replacing the one from
                // that view's previous use.
                switch (content.get(position).type) {
                    case 0:
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the store listing for this app's own package through
                                // ACTION_VIEW on a market URI.
                                final String appPackageName = getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SENDTO with a bare mailto: URI limits the choice to mail
                                // apps; the body resource is HTML and is turned into styled text
                                // by Html.fromHtml.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.infoRecommendationSubject));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.infoRecommendationBody)));
                                startActivity(emailIntent);
                            }
                        });
                        break;
                    default:
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The feedback mail is addressed to the infoMail string and given
                                // only a subject, no body.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.infoMail)});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpFeedbackSubject));
                                startActivity(emailIntent);
                            }
                        });
                }
            }

            return view;
        }
    }
}
